-- The artist database shipped as asset CMTartists.jpg and copied out as CMTartists.sqlite by
-- DataBaseHelper.createDataBase. Every table and column is one the code's SQL or a saved feed
-- field names; DataObject.saveToDb writes only the columns a table has.

-- Locale table the platform expects in a database it opens with localized collators.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- One row per artist: the all-artists feed fills it (search), the top-artist and artist feeds
-- refresh it, the heart sets is_favorite ('1' or '0'), modify_date is the last artist-feed refresh
-- ("yyyy-MM-dd HH:mm:ss").
CREATE TABLE artists (
	artist_unique_id TEXT PRIMARY KEY,
	name TEXT,
	genre_id TEXT,
	is_favorite TEXT DEFAULT '0',
	modify_date TEXT,
	thumbnails TEXT,
	small_thumb TEXT,
	medium_thumb TEXT,
	large_thumb TEXT,
	bio TEXT,
	url_alias TEXT,
	rhapsodyID TEXT
);

-- Artist.updateRelated / loadRelatedArtist.
CREATE TABLE related_artists (
	artist_id TEXT,
	related_artist_id TEXT
);

-- The featured news (type 'News') and flipbooks (type 'Photos') of an artist, keyed on unique_id.
CREATE TABLE artist_featured_articles (
	unique_id TEXT,
	artist_id TEXT,
	type TEXT,
	title TEXT,
	pubdate TEXT,
	thumb_url TEXT
);

-- DataBaseHelper.addTopArtist / getTopArtist (ordered by id).
CREATE TABLE top_artists (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	artist_unique_id TEXT
);

-- DataBaseHelper.getFilters / getGenreId.
CREATE TABLE genre (
	id TEXT,
	name TEXT,
	selectable INTEGER DEFAULT 1,
	display_order INTEGER
);

-- DataBaseHelper.getPushArtist / getMTVPushArtist (newest date first).
CREATE TABLE PushArtist (
	artistId TEXT,
	date TEXT
);
