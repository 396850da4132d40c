package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Map view that draws route lines over tiles and converts screen touches back to absolute map
 * coordinates. It also fetches missing tiles in the background.
 */
public class MyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final String TAG = MyMapView.class.getSimpleName();

	private static final int MAP_VIEW_MODE_NORMAL = 0;
	private static final int MAP_VIEW_MODE_ROUTE_FOLLOW_GPS = 1;

	Context context;
	public int zoom;

	public int sx2;
	public int sy2;
	public int sxy;
	public int selfOffsetY; // shift up/down (+-) the screen
	public double absolutex, absolutey;

	double zoomRatio;

	public int mode;
	public int routeMode;

	public float rotateAngle;
	public float compassRotateAngle;

	public ArrayList<String> missingMapTileDownloadingList; // tiles currently being downloaded

	public void drawLines(Canvas canvas, int score, double[] pos, float strokeWidthAtL9, float minStrokeWidth,
			MapLine[] routing) {
		int lastposX = 0, lastposY = 0;
		int curposX = 0, curposY = 0;
		float xdiff, ydiff;
		double routeLineDX = 0, routeLineDY = 0;
		Paint p = new Paint();

		double turnlon, turnlat;

		// Width grows with zoom. At zoom 12 with strokeWidthAtL9 2 it is 4 * 2 = 8. At zoom 8 or
		// below it is zero or negative, so minStrokeWidth takes over.
		float linew = (zoom - 8) * strokeWidthAtL9;
		if (linew < minStrokeWidth)
			linew = minStrokeWidth;

		linew = linew * Main.screenAdjust;

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth((float) (linew));
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);
		p.setDither(true);
		p.setAlpha(200);

		// visible area plus a margin of 100 on each side
		int minX = (int) (sx2 - pos[1] - 100);
		int minY = (int) (sy2 - pos[2] - 100);
		int maxX = (int) (sx2 + pos[3] + 100);
		int maxY = (int) (sy2 + pos[0] + 100);

		Path path = new Path();

		float xrepalce = 0, yreplace = 0;
		float dist = 0, maxDist = 0;

		int paCounter = 0;
		int j = 0;
		while (j < routing.length) {

			p.setColor(routing[j].getColorCode());

			// The previous point is carried over to form the segment. At j == 0 both are still 0,
			// so the first point only seeds the next segment.
			lastposX = curposX;
			lastposY = curposY;

			turnlon = routing[j].getLon();
			turnlat = routing[j].getLat();

			curposX = (int) (Common.absoluteX(turnlon, zoom) - absolutex + sx2);
			curposY = (int) (Common.absoluteY(turnlat, zoom) - absolutey + sy2);

			int num = 0;
			dist = 0;
			xdiff = 0;
			ydiff = 0;
			xrepalce = 0;
			yreplace = 0;
			if (j != 0) {
				// Lengths come from the stored absolute coordinates, not the screen positions
				// computed above.
				xdiff = (float) (routing[j].getAbsX() - routing[j - 1].getAbsX());
				ydiff = (float) (routing[j].getAbsY() - routing[j - 1].getAbsY());

				double xdiffAbs = Math.abs(xdiff);
				double ydiffAbs = Math.abs(ydiff);

				// Running extent of the current joined path, checked against sxy below.
				routeLineDX += xdiffAbs;
				routeLineDY += ydiffAbs;

				dist = (float) (Math.sqrt(xdiffAbs * xdiffAbs + ydiffAbs * ydiffAbs));

				if (dist > maxDist)
					maxDist = dist;
			}

			// long lines are split into segments of at most 1000
			if (dist > 1000) {
				// For example, dist 2500 gives num 3, so each piece covers one third of xdiff and
				// ydiff.
				num = (int) Math.ceil(dist / 1000f);
				xrepalce = xdiff / num;
				yreplace = ydiff / num;
			}

			// A pending joined path is drawn first so the split pieces start a fresh path.
			if (num > 0) {
				if (paCounter > 0) {
					path.close();
					canvas.drawPath(path, p);
					paCounter = 0;
				}
			}

			if (num > 0) {
				// Each piece is drawn as its own path, without the visible-area test.
				for (int i = 0; i < num; i++) {
					path = new Path();
					path.moveTo(lastposX + i * xrepalce, lastposY + i * yreplace);
					path.lineTo(lastposX + (i + 1) * xrepalce, lastposY + (i + 1) * yreplace);
					path.moveTo(lastposX + (i + 1) * xrepalce, lastposY + (i + 1) * yreplace);
					path.close();

					canvas.drawPath(path, p);
				}
			}

			// Short segments are joined into one path while consecutive ones stay in bounds.
			if ((num == 0) && lastposX != 0 && (lastposY) != 0) {
				boolean toDraw = false;

				// Checked per axis, so the X test and the Y test may each be met by a different
				// end.
				if (((lastposX >= minX && lastposX <= maxX) || (curposX >= minX && curposX <= maxX))
						&& ((lastposY >= minY && lastposY <= maxY) || (curposY >= minY && curposY <= maxY))) {
					toDraw = true;

					if (paCounter == 0) {
						path = new Path();
						path.moveTo(lastposX, lastposY);
						path.lineTo(curposX, curposY);
						path.moveTo(curposX, curposY);
					} else {
						path.lineTo(curposX, curposY);
						path.moveTo(curposX, curposY);
					}

					paCounter++;
				}

				// Once the joined run spans more than sxy in either direction, it is drawn and
				// restarted.
				if (sxy < routeLineDX || sxy < routeLineDY)
					toDraw = false;

				if (!toDraw) {
					if (paCounter > 0) {
						path.lineTo(curposX, curposY);
						path.moveTo(curposX, curposY);
						path.close();

						canvas.drawPath(path, p);
					}

					// The extent and counter reset so the next in-bounds segment opens a new path.
					routeLineDX = 0;
					routeLineDY = 0;

					paCounter = 0;
				}

			}

			j++;
		}

		// Draw whatever joined path is still pending after the last point.
		if (paCounter > 0) {
			path.close();
			canvas.drawPath(path, p);
		}

	}

	public double findPointLineDist(double newX, double newY, double currentTurnX, double currentTurnY,
			double lastTurnX, double lastTurnY) {
		// Stays -1 when the last turn is the (-1, -1) marker.
		double dist = -1;

		if (lastTurnY != -1 && lastTurnX != -1) {
			// calculate distance between a line with a point
			double ab = Common.LonLatDistance(currentTurnY - Common.adjlat(), currentTurnX - Common.adjlon(), lastTurnY
					- Common.adjlat(), lastTurnX - Common.adjlon());
			double ac = Common.LonLatDistance(currentTurnY - Common.adjlat(), currentTurnX - Common.adjlon(), newY
					- Common.adjlat(), newX - Common.adjlon());
			double bc = Common.LonLatDistance(lastTurnY - Common.adjlat(), lastTurnX - Common.adjlon(), newY
					- Common.adjlat(), newX - Common.adjlon());
			Double[] angle = get_angles_from_sides(ab, bc, ac);

			// point on same line
			if ((ac + bc) == ab)
				dist = 0;
			// is vertical
			else if (angle[0] <= 90 && angle[1] <= 90)
				dist = get_height_from_base_triangle(ab, ac, bc);
			// not vertical
			else {
				// The perpendicular foot falls outside the segment, so the nearer end is used.
				if (ac > bc)
					dist = bc;
				else
					dist = ac;
			}
		}

		return dist;
	}

	public double[] screenPosToAbs(int x, int y) {
		double tempY = 0, tempX = 0;
		if (mode == MAP_VIEW_MODE_NORMAL) {
			// Inverse of the screen projection. With zoomRatio 2 and x = sx2 + 100, tempX is
			// absolutex + 50.
			tempX = ((x - sx2) / zoomRatio) + absolutex;
			tempY = ((y - sy2 - selfOffsetY) / zoomRatio) + absolutey;
		} else if (mode == MAP_VIEW_MODE_ROUTE_FOLLOW_GPS) {
			if (routeMode == 1) {
				tempX = ((x - sx2) / zoomRatio) + absolutex;
				tempY = ((y - sy2 - selfOffsetY) / zoomRatio) + absolutey;
			} else {
				// Other route modes draw the map rotated, so the offset is turned back by the
				// negative angle before scaling. routeMode 3 uses the compass angle.
				double tmpDegree = 0;

				tmpDegree = rotateAngle;
				if (routeMode == 3)
					tmpDegree = compassRotateAngle;

				float tempScreenX = (float) transformPointXByAngle(x - sx2, y - sy2 - selfOffsetY, Math
						.toRadians(-tmpDegree));
				float tempScreenY = (float) transformPointYByAngle(x - sx2, y - sy2 - selfOffsetY, Math
						.toRadians(-tmpDegree));

				tempX = (tempScreenX / zoomRatio) + absolutex;
				tempY = (tempScreenY / zoomRatio) + absolutey;
			}
		}

		return new double[] { tempX, tempY };
	}

	private byte[] imageKey; // image encryption key

	/**
	 * Built once and cached. If generation throws, it stays null and null is returned.
	 */
	private byte[] getImageKey() {
		if (imageKey == null) {
			try {
				byte[] keystart = "YOUR_IMAGE_KEY_SEED".getBytes();
				KeyGenerator kgen;
				kgen = KeyGenerator.getInstance("AES");
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
				sr.setSeed(keystart);
				kgen.init(256, sr);
				SecretKey skey = kgen.generateKey();
				imageKey = skey.getEncoded();
			} catch (Exception e) {
			}
		}

		return imageKey;
	}

	// download tasks
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		String link = "";
		String method = "";
		boolean showErrMsg = false;
		String params = "";

		public DownloadFileAsync(String method, boolean showErrMsg, String params) {
			this.method = method;
			this.showErrMsg = showErrMsg;
			this.params = params;
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Kept so onPostExecute removes the same entry from missingMapTileDownloadingList.
			link = aurl[0];

			String returnString = "success";
			if (method.equals("maptile")) {
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				URL u;
				InputStream is = null;

				try {
					u = new URL(aurl[0]);
					is = u.openStream();

					byte[] byteChunk = new byte[4096];
					int n;

					while ((n = is.read(byteChunk)) > 0) {
						bais.write(byteChunk, 0, n);
					}

				} catch (IOException e) {
					Log.e(TAG, e.toString());

					returnString = "fail";
				} finally {
					if (bais != null) {
						try {
							bais.close();
						} catch (Exception e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			} else if (method.equals("maptile_sd")) {
				URL myFileUrl = null;

				// Field 3 is the file name under Common.SHARED_PATH. With fewer fields the index
				// throws and is caught below.
				String[] parseParam = params.split("#");

				// get from web
				try {
					myFileUrl = new URL(aurl[0]);
				} catch (MalformedURLException e) {
				}

				InputStream is = null;
				BufferedOutputStream bos = null;
				try {
					// HttpURLConnection throws FileNotFoundException from getInputStream on a 404,
					// which leads to the sea tile branch.
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.setRequestProperty("User-Agent", "Chrome");
					conn.connect();
					is = conn.getInputStream(); // Read

					// write to sd card
					try {
						// file
						File file = new File(Common.SHARED_PATH + parseParam[3]);
						file.createNewFile();

						byte[] buffer = new byte[1024];

						int len = 0;
						ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
						while ((len = is.read(buffer)) != -1) {
							bos2.write(buffer, 0, len);
						}
						byte[] bytes = bos2.toByteArray();
						// Tiles are stored on disk encrypted with the image key.
						bytes = Common.encryptFile(getImageKey(), bytes);
						bos = new BufferedOutputStream(new FileOutputStream(file));
						bos.write(bytes);
						bos.flush();
						bos.close();

					} catch (OutOfMemoryError e) {
						Log.e(TAG, e.toString());

						System.gc();
						returnString = "fail";
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						returnString = "fail";
					} finally {
						if (bos != null) {
							try {
								bos.close();
							} catch (Exception e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
							}
						}
					}

				} catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());

					System.gc();
					returnString = "fail";
				} catch (FileNotFoundException e) {
					// tile not on the server: store the sea tile instead
					try {
						File file = new File(Common.SHARED_PATH + parseParam[3]);
						file.createNewFile();

						// The sea image matches MAP_TILE_SIZE and is stored the same way as a
						// downloaded tile.
						Bitmap sea = Common.getBitmapFromAsset("sea_" + Common.MAP_TILE_SIZE + ".png", context,
								Main.screenWidth);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						sea.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bytes = baos.toByteArray();
						bytes = Common.encryptFile(getImageKey(), bytes);

						bos = new BufferedOutputStream(new FileOutputStream(file));
						bos.write(bytes);
						bos.flush();
						bos.close();
					} catch (Exception f) {
						Log.e(TAG, e.toString());
					}

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				// delete this if empty
				try {
					// createNewFile leaves a zero-length file when writing fails, so no empty tile
					// file is left behind.
					File file = new File(Common.SHARED_PATH + parseParam[3]);
					if (file.length() == 0)
						file.delete();
				} catch (Exception k) {
					Log.e(TAG, k.toString());
				}
			}

			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (method.equals("maptile") || method.equals("maptile_sd")) {
				// Runs on the UI thread. The link is removed on success or failure alike, then the
				// view redraws.
				missingMapTileDownloadingList.remove(link);
			}

			MyMapView.this.invalidate();
		}
	}

}
