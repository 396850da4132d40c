package com.td.mapwityou_map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MwyMapView  extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Mwy MapView tag, class tag
	 */
	private static final String TAG = MwyMapView.class.getSimpleName();
	
	/**
	 * Get pointer hold flag, when the user pointer is hold on screen.
	 * i.e user on finger now hold on the screen, can't change the map
	 */
	public boolean pointerhold;
	/**
	 * Get key hold flag, when the user L, R, U or D btn hold on the view.
	 */
	public boolean keyhold;
			
	/**
	 * Get flag if the map is zooming_in now.
	 */
	public boolean zooming_in;
	/**
	 * Get flag if the map is zooming_out now.
	 */
	public boolean zooming_out;
	
	/**
	 * Get flag if the map is scaling(zooming) now.
	 * By finger 2-Touch to zoom/shrink the map view.
	 */
	public boolean multiTouchZooming;
	
	/**
	 * Byte length of one index record including its line terminator, set by getNewIndexFileInfo.
	 */
	int indexLineSize;
	
	/**
	 * URLs of the map tiles that are being downloaded.
	 */
	public ArrayList<String>missingMapTileDownloadingList;
	
	/**
	 * Get buffer size of Cache.
	 */
	private int CACHESIZE;

	/**
	 * Directory of the map index files.
	 */
	String selfDir;
	
	/**
	 * A flag, about if the map view is repaint of not
	 */
	public boolean needrepaint;
	
	/**
	 * Get flag if the map is startMapMoveAnimation now
	 */
	public boolean startMapMoveAnimation;
	
	/**
	 * initial array of buffer size of map tile.
	 */
	public  Bitmap[] imageset;
	/**
	 * Store the Index of map tile.
	 */
	public  int[][] imagemark;
	
	/**
	 * Get current zoom level.
	 */
	public int zoom;
	
	/**
	 * map tile start.
	 */
	public int startTileX, startTileY;
	/**
	 * map tile end.
	 */
	public int endTileX, endTileY;
	
	/**
	 * Bitmaps used where no map tile exists.
	 */
	Bitmap notile,notile2;

	private void drawMapButton(Canvas canvas) {
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);
	}	
	
	/**
	 * Get bitmap of the map data from buffer/cache
	 * <br>if the data is not exist, then call gettile() based on zoom level.  
	 * @param x mapTileX
	 * @param y mapTileY
	 * @param z Zoom level
	 * @return Bitmap with this x, y and zoom level
	 */
	public Bitmap getmap(int x, int y, int z) {
		Bitmap bt = null;
		int i = 0, freepo = -1;
		for (i = 0;i < CACHESIZE;i++) {
			// Remember the first free slot while still scanning all slots for a cached hit.
			if (imagemark[0][i] == 0 && freepo == -1)
				freepo = i;
			if (imagemark[0][i] > 0 && imagemark[1][i] == x
					&& imagemark[2][i] == y
					&& imagemark[3][i] == z) {
				bt = imageset[i];
				
				return bt;
			}
		}
		// While the user is dragging, holding a key, zooming or animating, only cached tiles are
		// returned and no load starts.
		if (keyhold || pointerhold || startMapMoveAnimation || multiTouchZooming || zooming_in || zooming_out ) return null;
		if (freepo < 0 && !startMapMoveAnimation ) {
			// Eviction frees the first slot from another zoom level; failing that, it frees the
			// first slot whose tile lies outside the visible tile range.
			for (i = 0;i < CACHESIZE;i++) {
				if (imagemark[3][i] != zoom) {
					imagemark[0][i] = 0;
					freepo = i;
					break;
				} else if (imagemark[1][i] < startTileX
						|| imagemark[1][i] > endTileX
						|| imagemark[2][i] < startTileY
						|| imagemark[2][i] > endTileY) {//we can add some advanced rules to choose.
					imagemark[0][i] = 0;
					if (freepo < 0) {
						freepo = i;
						break;
					}
				}
			}
		}
		if (freepo >= 0) {
			imageset[freepo] = gettile(x,y,z);
			// The slot is marked as used only when a bitmap was produced; otherwise null is
			// returned.
			if (imageset[freepo] != null) {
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
	 *Get map tile, online
	 *<br>if not exist in the device, then fetch in Internet
	 *<br>Generate tileX, tileY acc to the zoom level  
	 * @param x tile X
	 * @param y tile Y
	 * @param z Zoom Level
	 * @return Bitmap with this x, y and zoom level
	 */
	public Bitmap gettile(int x, int y, int z) {
		Bitmap bt = null;
		String ipath, tx, ty, url;
		double maxtile = Common.pow(2.0, z);
		int mtile = (int) maxtile;
		// Only one horizontal wrap is applied, e.g. z=3 gives mtile=8, so x=-1 becomes 7 and x=8
		// becomes 0.
		if (x < 0)
			x += mtile;
		if (x >= mtile) {
			x -= mtile;
		}
		if (y >= 0 && y < mtile) {
			tx = "000000" + x;
			tx = 	tx.substring(tx.length() - 6, 6 + tx.length() - 6);
			ty = "000000" + y;
			ty = 	ty.substring(ty.length() - 6, 6 + ty.length() - 6);

			String mapLinkQuality = "SDS", mapStoragePre ="";
			if (Common.MAP_TILE_SIZE==512){
				mapLinkQuality="HDS";
				mapStoragePre="HD";
			}

			String mprefix ="R";
			if (z < 10) {
				// Tiles are grouped into folders by x/10 and y/10 using integer division, e.g.
				// x=1234, y=567 goes under "123_56". Zoom levels below 10 get a leading "0", e.g.
				// "R07".
				ipath = "et/"+Common.lang + "/"+mapStoragePre+mprefix+"0" + z + "/"+Math.round(Math.floor(x/10))+"_"+Math.round(Math.floor(y/10))+"/" + x + "-" + y + ".mwy";
				url = "http://tiles.example/map/jpg/"+mapLinkQuality+"/HK"+Common.lang + z + "/" + x + "-" + y + ".jpg";
			} else {
				ipath = "et/"+Common.lang + "/"+mapStoragePre+mprefix+z + "/"+Math.round(Math.floor(x/10))+"_"+Math.round(Math.floor(y/10))+"/" + x + "-" + y + ".mwy";
				url = "http://tiles.example/map/jpg/"+mapLinkQuality+"/HK"+Common.lang + z + "/" + x + "-" + y + ".jpg";
			}
			try {				
				// While a URL is in the downloading list, the local file is not read.
				if (Common.IsSharedFileExist(ipath) && !missingMapTileDownloadingList.contains(url)){
					bt = Common.ConvertBitmapDecrypt(Common.FOLDER_PATH + ipath, this.getImageKey());
					
					if (bt != null) return bt; 
				}
				
			} catch (Exception ex) {
				Log.e(TAG,ex.toString());
			}			
			
			// At most 6 downloads are queued, with no duplicates. This call returns null and the
			// tile is loaded from disk on a later call.
			if (missingMapTileDownloadingList.size()<6 && !missingMapTileDownloadingList.contains(url)){
				missingMapTileDownloadingList.add(url);
				
				int endPos = ipath.lastIndexOf("/");
				
				Common.createdir(Common.FOLDER_PATH + ipath.substring(0, endPos));
				
				DownloadFileAsync getMapTileAsyncTask = new DownloadFileAsync("maptile_sd",false, x+"#"+y+"#"+z+"#"+ipath);
				getMapTileAsyncTask.execute(new String[] { url });
			}
		} else {
			// Rows outside 0..mtile-1 get a placeholder bitmap.
			if (z<19) bt=notile;
				else bt=notile2;
		}
		return bt;
	}
	
	/**
	 * Get Map tile from file
	 * @param x Int: tileX
	 * @param y Int: tileY
	 * @param z Int: Zoom Level
	 * @return Bitmap
	 */
	public Bitmap gettileOffline(int x, int y,int z){
		Bitmap bt = notile;
		if (z==19) bt = notile2;
		
		double maxtile = Math.pow(2.0, z);
		int mtile = (int) maxtile;
		if (x < 0){
			x += mtile;
		}
		if (x >= mtile) {
			x -= mtile;
		}
		if (y >= 0 && y < mtile) {
			String datFile = Common.FOLDER_PATH+"m"+z+".dat";
			String mngFile = "S"+z+".TXT";
			// Zoom 19 is split across four index/data file pairs by x; an x beyond the last range
			// keeps the default S19.TXT and m19.dat names.
			if (z==19){
				if (x<=428206){
					mngFile = "S19_0.TXT";
					datFile = Common.FOLDER_PATH+"m19_0.dat";
				}else if (x>=428207 && x<=428392){
					mngFile = "S19_1.TXT";
					datFile = Common.FOLDER_PATH+"m19_1.dat";
				}else if (x>=428393 && x<=428534){
					mngFile = "S19_2.TXT";
					datFile = Common.FOLDER_PATH+"m19_2.dat";					
				}else if (x>=428535 && x<=428823){
					mngFile = "S19_3.TXT";
					datFile = Common.FOLDER_PATH+"m19_3.dat";
				}
			}		
			
			// Must run before the search, which derives record positions from indexLineSize.
			getNewIndexFileInfo(z, mngFile);
			
			FileInputStream dbfile = null;
			String picInfo = binarySearchForMapIndex(x,y,mngFile);
			
			try {	
			if (!picInfo.equals("")){
				// index record: field 2 is the offset, field 3 the length of the tile in the .dat file
				String[] splitText =picInfo.split("\\|", -1);
				byte[] b = new byte[Integer.parseInt(splitText[3])];
				dbfile = new FileInputStream(datFile);
				dbfile.skip(Integer.parseInt(splitText[2]));
				dbfile.read(b);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bt = BitmapFactory.decodeByteArray(b, 0, b.length, options);
			}							
			} catch (Exception e) {
			}finally{
			  // If parsing or reading throws, the placeholder chosen above is returned.
			  if (dbfile != null)
				try {dbfile.close();} catch (IOException e) {e.printStackTrace();}
			}			
		}
		return bt;
	}
	
	/**
	 * Search Map index
	 * @param x Int: tileX
	 * @param y Int: tileY
	 * @param indexName String: index file name
	 * @return index String
	 */
	public String binarySearchForMapIndex(final int x, final int y, final String indexName){
		String datFindMapName1 = "", currentRow = "";
		
		int s = 0, e=-1, m=-1, result=-1;
		
		String[] sp;
		FileInputStream StreamDatFile = null;
		
		File ChkFile = new File(selfDir + indexName);  
		if(ChkFile.exists())  		
			try {
				e = (int)(ChkFile.length()/indexLineSize);

				// Binary search narrows the range until at most about three records remain; the
				// loop below then scans s..e inclusive.
				while (e - s > 2){
					// A new stream is opened for each probe because getIndexRecord skips from the
					// stream's current position, so every read must start at the beginning of the
					// file.
					StreamDatFile = new FileInputStream(ChkFile);
					m = ((e + s) / 2);

					currentRow=getIndexRecord(StreamDatFile,m);

					sp=currentRow.split("\\|", -1);
					
					// Keys compare as strings of the form "x_y" with leading zeros removed, so the
					// order is lexical: "10_5" sorts before "9_5". The index file must be sorted
					// in this same order for the search to find records.
					result=(LeadingZero(sp[0])+"_"+LeadingZero(sp[1])).compareTo(x+"_"+y);
					
					if (result != 0){//not equa
						if(result < 0){//more than
							s = m+1;
						}else if (result > 0){//less than
							e = m-1;
						}
					}else{
						datFindMapName1 = currentRow;
						StreamDatFile.close();
						break;
					}
				}
				
				if (result!=0){
					// linear scan of the remaining range
					for (int i = s; i<=e; i++){
						StreamDatFile = new FileInputStream(ChkFile);
						currentRow=getIndexRecord(StreamDatFile,i);
						sp=currentRow.split("\\|", -1);
						result=(LeadingZero(sp[0])+"_"+LeadingZero(sp[1])).compareTo(x+"_"+y);
						if (result==0){
							datFindMapName1 = currentRow;
							StreamDatFile.close();
							break;
						}																
					}					
				}
				
				if (result==0){
					StreamDatFile.close();
				}else{
					datFindMapName1="";
				}
			}catch(Exception e1){
			} finally{
				try {
					StreamDatFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		return datFindMapName1; 
	}
	
	/**
	 * Reads the index record at the given position.
	 * @param in FileInputStream
	 * @param line Int: record number
	 * @return String: the record line
	 */
	public String getIndexRecord (FileInputStream in, int line){
		String lineStr ="";
		
		try{
			// Records are fixed width, so record n starts at n * indexLineSize bytes; the stream
			// must be positioned at the start of the file.
			in.skip(indexLineSize * line);
			DataInputStream myInput = new DataInputStream(in);
			BufferedReader d = new BufferedReader(new InputStreamReader(myInput));
			lineStr = myInput.readLine();
			
		}catch (Exception e){
		}
		return lineStr;
	}
	private String LeadingZero(String n){
		if (n.length()!=0){
			int counter = 0;
			for(int i=0;i < n.length();i++){
				if (n.substring(i,i+1).equals("0")){//checks for zeros and counts
					counter++;
				}else{
					break;//won't check for other 0's after a no zero char found
				}
			}
			// Removes leading '0' characters, e.g. "000123" becomes "123".
			n = n.substring(counter);
		}
		return n;
	}

	/**
	 * Get the index File Info
	 * @param zoomLevel
	 * @param filePath: index file name under Common.FOLDER_PATH
	 */
	public void getNewIndexFileInfo(final int zoomLevel, final String filePath) {
		String strLine = "";
		try {
			String CurrentMappingFile = Common.FOLDER_PATH + filePath;
			
			FileInputStream fstream = new FileInputStream(CurrentMappingFile);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader d = new BufferedReader(new InputStreamReader(in));
			
			strLine = d.readLine();

			in.close();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		// The record size is taken from the first line plus CRLF, e.g. a 30-character line gives
		// 32 bytes. Every line must have that same byte length. If the file cannot be opened,
		// indexLineSize becomes 2.
		strLine = strLine + "\r\n";
		indexLineSize = strLine.getBytes().length;
	}
}
