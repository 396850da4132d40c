package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;
import java.util.ArrayList;

/**
 * Map view that draws tiles from a fixed-size slot cache and overlays round map buttons; gesture
 * callbacks come through the listener interfaces.
 */
public class MyMapView extends View implements
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private static final String TAG = MyMapView.class.getSimpleName();
	private int CACHESIZE;
	public int startTileX, endTileX, startTileY, endTileY;
	public Bitmap[] imageset;
	/**
	 * Parallel rows per cache slot: row 0 is the slot state (0 free, above 0 used), rows 1 to 3
	 * hold the tile x, y and zoom.
	 */
	public int[][] imagemark;
	public int zoom;
	public boolean needrepaint;
	public boolean keyhold;
	public boolean pointerhold;
	public int sy;

	public boolean zooming_in;
	public boolean zooming_out;
	public boolean multiTouchZooming;
	public boolean startMapMoveAnimation;

	public int mode;

	public int routeSearchBottomMode;
	public int routeSearchBottomModeSubLevel;

	Context context;
	public ArrayList<String> missingMapTileDownloadingList;
	float mapBtnOffsetX;

	Bitmap notile, bcircle, zoomin, zoomout, mapLayer, mapCategory, mapBookmark, mapGps, mapLegend;
	boolean routeModeMapLayerClicking, routeModeMapLegendClicking, routeModeMapGpsClicking, routeModeMapCategoryClicking, routeModeMapBookmarkClicking;
	public int bottomBtnOfset;
	public int bottomBtnOfsetAni;
	boolean showingMode1Menu;

	/**
	 * Nothing is drawn while Main.isAccessEnabled is set. A button that is not being pressed is
	 * drawn at 80% around its circle centre, so a pressed one appears to grow.
	 */
	private void drawMapButton(Canvas canvas) {
		//map button
		if(!Main.isAccessEnabled){
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);

			if (!Main.isPortrait) {

				float tmpX=0, tmpY=0, tmpX2=0, tmpY2=0;
				int bottomBtnOffsetX = (int) (60 * Main.screenAdjust);
				bottomBtnOfset = (int) (2 * Main.screenAdjust);
				// less offset when the navigation menu button is not visible
				if (((MyMapActivity) context).navMenuBtn.getVisibility() != View.VISIBLE) {
					bottomBtnOffsetX = (int) (10 * Main.screenAdjust);
				}
				// In landscape the buttons run right to left along the top edge, starting from the
				// right edge minus the navigation button gap.
				tmpX = this.getWidth() - bcircle.getWidth() - mapBtnOffsetX - bottomBtnOffsetX;
				tmpY = bottomBtnOfset;

				tmpX2 = this.getWidth() - bcircle.getWidth()/2 - zoomin.getWidth()/2 - mapBtnOffsetX - bottomBtnOffsetX;
				tmpY2 = bottomBtnOfset + bcircle.getHeight()/2 - zoomout.getHeight()/2;

				//map layer button
				if ((mode == 0 || mode == 1 || mode==11 || mode==10)
						&& !(routeSearchBottomModeSubLevel==3) && !(mode == 0 && routeSearchBottomMode == 4 && routeSearchBottomModeSubLevel==0)	) {
					if(routeModeMapLayerClicking==false){
						canvas.save();
						canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
					}
					canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
					canvas.drawBitmap(mapLayer, tmpX2, tmpY2, paint);
					if(routeModeMapLayerClicking==false){
						canvas.restore();
					}
				}
				//map category
				if ((mode == 0) && !((MyMapActivity)context).mapMode.equals("bookmark")
						&& !(routeSearchBottomModeSubLevel==3) && !(mode == 0 && routeSearchBottomMode == 4 && routeSearchBottomModeSubLevel==0)	) {
					// The icon is placed before tmpX moves one circle plus mapBtnOffsetX left, so
					// it ends up centred on the new circle. Every icon is centred using mapLayer's
					// width and zoomout's height, so icons are expected to share those sizes.
					tmpX2 = tmpX - bcircle.getWidth()/2 - mapLayer.getWidth()/2 - mapBtnOffsetX;
					tmpY2 = bottomBtnOfset + bcircle.getHeight()/2 - zoomout.getHeight()/2;
					tmpX += -bcircle.getWidth() - mapBtnOffsetX;
					tmpY = bottomBtnOfset;
					if(routeModeMapCategoryClicking==false){
						canvas.save();
						canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
					}
					canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
					canvas.drawBitmap(mapCategory, tmpX2, tmpY2, paint);
					if(routeModeMapCategoryClicking==false){
						canvas.restore();
					}
				}
				//map bookmark
				if ((mode == 0) && !((MyMapActivity)context).mapMode.equals("bookmark")
						&& !(routeSearchBottomModeSubLevel==3) && !(mode == 0 && routeSearchBottomMode == 4 && routeSearchBottomModeSubLevel==0)	) {
					tmpX2 = tmpX - bcircle.getWidth()/2 - mapLayer.getWidth()/2 - mapBtnOffsetX;
					tmpY2 = bottomBtnOfset + bcircle.getHeight()/2 - zoomout.getHeight()/2;
					tmpX += -bcircle.getWidth() - mapBtnOffsetX;
					tmpY = bottomBtnOfset;
					if(routeModeMapBookmarkClicking==false){
						canvas.save();
						canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
					}
					canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
					canvas.drawBitmap(mapBookmark, tmpX2, tmpY2, paint);
					if(routeModeMapBookmarkClicking==false){
						canvas.restore();
					}
				}
				//map geolocation
				if ((mode == 0) && !((MyMapActivity)context).mapMode.equals("bookmark")
						&& !(routeSearchBottomModeSubLevel==3) && !(mode == 0 && routeSearchBottomMode == 4 && routeSearchBottomModeSubLevel==0)	) {
					tmpX2 = tmpX - bcircle.getWidth()/2 - mapLayer.getWidth()/2 - mapBtnOffsetX;
					tmpY2 = bottomBtnOfset + bcircle.getHeight()/2 - zoomout.getHeight()/2;
					tmpX += -bcircle.getWidth() - mapBtnOffsetX;
					tmpY = bottomBtnOfset;
					if(routeModeMapGpsClicking==false){
						canvas.save();
						canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
					}
					canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
					canvas.drawBitmap(mapGps, tmpX2, tmpY2, paint);
					if(routeModeMapGpsClicking==false){
						canvas.restore();
					}
				}
			} else {
				// In mode 1 the portrait buttons appear only while the mode 1 menu is showing.
				if(mode != 1 || showingMode1Menu){
					float tmpX=0, tmpY=0, tmpX2=0, tmpY2=0;
					tmpX = this.getWidth() - bcircle.getWidth() - mapBtnOffsetX;
					// Portrait buttons sit above sy. bottomBtnOfsetAni shifts them vertically for
					// the slide animation.
					tmpY = sy - bottomBtnOfset - bcircle.getHeight() + bottomBtnOfsetAni;

					tmpX2 = this.getWidth() - bcircle.getWidth()/2 - zoomin.getWidth()/2 - mapBtnOffsetX;
					tmpY2 = sy - bottomBtnOfset - bcircle.getHeight()/2 - zoomout.getHeight()/2 + bottomBtnOfsetAni;

					if(!Main.isPortrait){
						tmpY-=(sy-this.getHeight());
						tmpY2-=(sy-this.getHeight());
					}

					//map layer button
					if (mode == 0 || (mode==1&&showingMode1Menu==true) || mode==11 || mode==10) {
						if(routeModeMapLayerClicking==false){
							canvas.save();
							canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
						}
						canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
						canvas.drawBitmap(mapLayer, tmpX2, tmpY2, paint);
						if(routeModeMapLayerClicking==false){
							canvas.restore();
						}
					}
					//map legend
					if (mode == 0 || (mode==1&&showingMode1Menu==true) || mode==11 || mode==10) {
						tmpX2 = tmpX - bcircle.getWidth()/2 - mapLayer.getWidth()/2 - mapBtnOffsetX;
						tmpY2 = sy - bottomBtnOfset - bcircle.getHeight()/2 - zoomout.getHeight()/2 + bottomBtnOfsetAni;
						tmpX += -bcircle.getWidth() - mapBtnOffsetX;
						tmpY = sy - bottomBtnOfset - bcircle.getHeight() + bottomBtnOfsetAni;
						if(!Main.isPortrait){
							tmpY-=(sy-this.getHeight());
							tmpY2-=(sy-this.getHeight());
						}
						if(routeModeMapLegendClicking==false){
							canvas.save();
							canvas.scale(0.8f, 0.8f, tmpX + bcircle.getWidth()/2, tmpY + bcircle.getHeight()/2);
						}
						canvas.drawBitmap(bcircle, tmpX, tmpY, paint);
						canvas.drawBitmap(mapLegend, tmpX2, tmpY2, paint);
						if(routeModeMapLegendClicking==false){
							canvas.restore();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a cached tile if one matches. Otherwise it loads one only when no key, pointer, pan
	 * or zoom interaction is active, so scrolling never waits on disk or network. A null result
	 * means the caller should retry on a later repaint.
	 */
	public Bitmap getmap(int x, int y, int z) {
		int freepo = -1;
		for (int i = 0; i < CACHESIZE; i++) {
			if (imagemark[0][i] == 0 && freepo == -1) {
				freepo = i;
			}

			if (imagemark[0][i] > 0 && imagemark[1][i] == x
					&& imagemark[2][i] == y && imagemark[3][i] == z) {
				return imageset[i];
			}
		}
		if (keyhold == true) {
			return null;
		}
		if (pointerhold == true) {
			return null;
		}
		if(startMapMoveAnimation==true){
			return null;
		}

		//scale
		if(multiTouchZooming==true){
			return null;
		}
		if(zooming_in==true){
			return null;
		}
		if(zooming_out==true){
			return null;
		}

		// With every slot used, only one slot is freed per call. It is the first slot whose zoom
		// differs from the current zoom or whose tile lies outside the visible tile range.
		if (freepo < 0 && startMapMoveAnimation==false) { // check if zoom differ or out of range
			for (int i = 0; i < CACHESIZE; i++) {
				if (imagemark[3][i] != zoom) {
					imagemark[0][i] = 0;
					freepo = i;
					break;
				}
				if (imagemark[1][i] < startTileX || imagemark[1][i] > endTileX
						|| imagemark[2][i] < startTileY
						|| imagemark[2][i] > endTileY) {
					imagemark[0][i] = 0;
					if (freepo < 0) {
						freepo = i;
						break;
					}
				}
			}
		}
		if (freepo >= 0) {
			imageset[freepo] = gettile(x, y, z);
			if (imageset[freepo] != null) {
				// A slot is claimed only once a bitmap exists, so a failed load leaves it free.
				imagemark[0][freepo] = 2;
				imagemark[1][freepo] = x;
				imagemark[2][freepo] = y;
				imagemark[3][freepo] = z;

				needrepaint = true;
				return imageset[freepo];
			}
		}
		return null;
	}


	/**
	 * Column x wraps once around the world. For example, at z=3 there are 8 columns, so -1 becomes
	 * 7 and 8 becomes 0. A row outside 0..2^z-1 gets the blank notile bitmap.
	 */
	public Bitmap gettile(int x, int y, int z) {
		int maxtile = (int) Common.pow(2, z);
		if (x < 0) {
			x += maxtile;
		}
		if (x >= maxtile) {
			x -= maxtile;
		}

		if (y < 0 || y >= maxtile) {
			return notile;
		}
		String m0 = "" + x;
		String tx = "000000" + m0;
		tx = tx.substring(tx.length() - 6);
		m0 = "" + y;
		String ty = "000000" + m0;
		ty = ty.substring(ty.length() - 6);

		String mapLinkQuality = "SDS";
		String mapStoragePre = "";
		if(Common.MAP_TILE_SIZE==512){
			mapLinkQuality = "HDS";
			mapStoragePre = "HD";
		}

		String mprefix = "R";

		String ipath = "";
		// Zooms below 10 get a leading zero, so z=7 gives "R07" and z=12 gives "R12". The folder
		// groups tiles by tens: x=123, y=45 gives "12_4/123-45.mwy".
		if (z < 10) {
			ipath = "et/" + Main.lang + "/" + mapStoragePre + mprefix + "0" + z + "/"
					+ Math.round(Math.floor(x / 10)) + "_"
					+ Math.round(Math.floor(y / 10)) + "/" + x + "-" + y
					+ ".mwy";
		} else {
			ipath = "et/" + Main.lang + "/" + mapStoragePre + mprefix + z + "/"
					+ Math.round(Math.floor(x / 10)) + "_"
					+ Math.round(Math.floor(y / 10)) + "/" + x + "-" + y
					+ ".mwy";
		}

		String url = Main.eRoutingBaseURL + "map/" + mapLinkQuality + "/" + Main.lang + z + "/" + x
				+ "-" + y + ".jpg";

		Bitmap bt = null;
		try{
			// A tile whose URL is still queued for download is not read, because its file may be
			// only partly written.
			if (Common.IsSharedFileExist(ipath) && !missingMapTileDownloadingList.contains(url)) {
				bt = Common.ConvertBitmapDecrypt(Common.SHARED_PATH + ipath, getImageKey());

				if (bt != null) {
					return bt;
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// No more than 6 downloads are pending at once, and a URL already queued is not added
		// again.
		if (missingMapTileDownloadingList.size() < 6 && !missingMapTileDownloadingList.contains(url)) {
			missingMapTileDownloadingList.add(url);
			int endPos = ipath.lastIndexOf("/");
			// The folder must exist before the download writes the file. The task context is
			// "x#y#z#path".
			Common.createdir(Common.SHARED_PATH + ipath.substring(0, endPos));
			DownloadFileAsync getMapTileAsyncTask = new DownloadFileAsync("maptile_sd",false,(x+"#"+y+"#"+z+"#"+ipath));
			getMapTileAsyncTask.execute(url);
		}

		return null;
	}


	public Bitmap gettileFromDB(int x, int y, int z) {
		int maxtile = (int) Common.pow(2, z);

		if (y < 0 || y >= maxtile) {
			return notile;
		}
		return null;
	}

}
