/*
 * Common view of listable items such as Artist: title, favorite flag, color, thumbnail image and
 * id.
 */
package com.torranex.datahandler;

public interface Related{
    public void setRelated(Object obj);
    public String getTitle();
    public boolean isFav();
    public int getColor();
    public String getThumbImage();
    public String getId();
}
