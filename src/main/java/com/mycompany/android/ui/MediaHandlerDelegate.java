/*
 * Supplies the subject and body text that MediaHandler puts into a send intent for each ShareType.
 */
package com.mycompany.android.ui;

import com.torranex.datahandler.GlobalEnum.ShareType;

public interface MediaHandlerDelegate {
	
	public String getExtraText(ShareType type);
	public String getExtraSubject(ShareType type);
	
}
