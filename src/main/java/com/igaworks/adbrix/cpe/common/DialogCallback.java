package com.igaworks.adbrix.cpe.common;

/**
 * Calls a promotion view makes on its host to close, reset or show a place.
 */
public interface DialogCallback {
	
	public void onDismiss();
	
	public void onReset();
	
	/**
	 * SharedPlaceDialog passes getViewCount() as placeId and lastIndex as initialPage.
	 */
	public void showPlace(int placeId, int initialPage);
}
