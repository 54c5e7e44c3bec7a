/*
 * Static helpers for an Android shopping app: reading package info, formatting times and scores,
 * building URL strings, MD5 hashes and styled or wrapped text, and composing state-dependent
 * drawables and color lists. Most methods are independent, take a Context or plain values, and
 * return a fallback ("", -1, null or false) instead of throwing. The MD5 helpers share the
 * hexDigits table through appendHexPair. The two analytics methods hand an HTTP GET to ThreadPool
 * and return at once. The only cached state is the typeface, built on first use.
 */
package com.alnolia.shopping.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import com.alnolia.shopping.R;
import com.alnolia.shopping.http.net.NetAccess;
import com.alnolia.shopping.thread.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Cached typeface, built on the first call to loadFZKaTongTypeface and reused after that.
	 */
	private static Typeface tfFZKaTong = null;// 方正卡通字体
	/**
	 * Lowercase hex lookup table, indexed by a 4-bit value from 0 to 15.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Falls back to "" when the package lookup throws or when versionName is null or empty, so
	 * callers never receive null.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm;

		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName != null && versionName.length() > 0) {
				return versionName;
			} else {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = -1;
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getAppPackageName(Context context) {
		String packageName = "";
		if (context != null) {
			packageName = context.getPackageName();
		}
		return packageName;
	}

	/**
	 * Reads a string resource, so the channel value comes from the build's resources and not from
	 * code.
	 */
	public static String getAppChannelName(Context context) {
		if (context != null) {
			return context.getResources().getString(R.string.channel_name);
		}

		return "";
	}

	/**
	 * @说明 判断是否是调试模式
	 * @param context
	 * @return
	 */
	public static boolean isDebugMode(Context context) {
		if (null == context) {
			Log.e("Utils::isDebugMode", "context is null");
			return false;
		}

		boolean ret = false;
		ApplicationInfo info = context.getApplicationInfo();
		// FLAG_DEBUGGABLE reflects the manifest's debuggable setting for the running app, not
		// whether a debugger is attached.
		if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 
	 * @说明 创建文件夹
	 * @param folderName
	 * @return
	 */
	public static boolean openOrCreatDir(String folderName) {
		File entryFolder = new File(folderName);
		boolean b = true;
		// When something already exists at the path, nothing is created and true is returned.
		// Otherwise the result is that of mkdirs, which also creates missing parent directories.
		if (!entryFolder.isDirectory() && !entryFolder.exists()) {
			b = entryFolder.mkdirs();
		}

		return b;
	}

	/**
	 * @说明 根据毫秒数格式化成固定格式的时间
	 * @param totalMill
	 * @return
	 */
	public static String convertToTime(long totalMill) {
		// The hour is not wrapped at 24 or zero-padded. For example, 3723000 ms gives 3723 s,
		// which is second 3, minute 2 and hour 1, so the result is "1:02:03".
		long totalSecond = totalMill / 1000;
		long second = totalSecond % 60;
		long minue = (totalSecond / 60) % 60;
		long hour = totalSecond / 60 / 60;
		String strHour = String.valueOf(hour);
		String strMinue = minue < 10 ? "0" + String.valueOf(minue) : String.valueOf(minue);
		String strSecond = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);

		return strHour + ":" + strMinue + ":" + strSecond;
	}

	/**
	 * 
	 * @说明 判断SD卡是否可读写
	 * @return
	 */
	public static boolean checkSDcardCanReadAndWrite() {
		boolean canRead = false;
		boolean canWrite = false;
		try {
			// Both flags stay false unless the storage is mounted, and any exception also leaves
			// them false, so the method returns true only if both read and write are allowed.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				canRead = sdDir.canRead();
				canWrite = sdDir.canWrite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return canWrite && canRead;
	}

	/**
	 * 
	 * @说明 编码
	 * @param url
	 * @return
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return "";
		}
		// Decoding first means an already-encoded input is not double-encoded. For example,
		// "a%20b" decodes to "a b" and then encodes to "a+b".
		return URLEncoder.encode(decodeUrl(url));
	}

	/**
	 * @说明 解码
	 * @param url
	 * @return
	 */
	public static String decodeUrl(String url) {
		if (url == null) {
			return "";
		}

		return URLDecoder.decode(url);
	}

	/**
	 * @说明 dip转成px
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		// The result is truncated toward zero. For example, 10 dip at density 1.5 gives 15, and
		// 0.5 dip at density 1.5 gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * 
	 * @说明 获取dip 用来适配不同屏幕的dip资源
	 * @param context
	 * @param resID
	 * @return
	 */
	public static int dipFromDimen(Context context, int resID) {
		// getDimension already returns a value scaled to pixels for the current display, and the
		// cast drops any fraction.
		return (int) context.getResources().getDimension(resID);
	}

	/**
	 * The first caller's Context supplies the assets, and every later call returns that same
	 * instance.
	 */
	public static Typeface loadFZKaTongTypeface(Context context) {
		if (tfFZKaTong == null) {
			tfFZKaTong = Typeface.createFromAsset(context.getAssets(), "fonts/FZKaTong-M19S.ttf");
		}
		return tfFZKaTong;
	}

	/**
	 * 
	 * @说明 得到评分的正常展示形式
	 * @param baseScore
	 * @return
	 */
	public static String getNormalScoreTxt(String baseScore) {

		if (baseScore == null) {
			Log.e("Utils::getNormalScoreTxt", "rating is null");
			return null;
		}

		float score = 0;
		try {
			// An unparsable string is caught and leaves score at 0, so it ends up in the null
			// branch below.
			score = Float.valueOf(baseScore);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// non-positive score is not shown
		if (score <= 0) {
			return null;
		}

		// Always keeps exactly one decimal. For example, "4" gives "4.0".
		return new DecimalFormat("0.0").format(score);
	}

	/**
	 * Rebuilds a drawable so its bitmaps repeat horizontally inside rounded rectangles.
	 * LayerDrawables are handled recursively, one layer at a time. Layers whose id is progress or
	 * secondaryProgress are wrapped in a horizontal ClipDrawable, so their drawable level controls
	 * how much shows from the left. Any other drawable type is returned unchanged.
	 */
	public static Drawable tileify(Drawable drawable, boolean clip) {

		if (drawable instanceof LayerDrawable) {
			LayerDrawable background = (LayerDrawable) drawable;
			int N = background.getNumberOfLayers();
			Drawable[] outDrawables = new Drawable[N];

			for (int i = 0; i < N; i++) {
				int id = background.getId(i);
				outDrawables[i] = tileify(
						background.getDrawable(i),
						(id == android.R.id.progress || id == android.R.id.secondaryProgress));
			}

			LayerDrawable newBg = new LayerDrawable(outDrawables);

			// The layer ids are copied onto the new LayerDrawable so callers can still look up the
			// progress layers by id.
			for (int i = 0; i < N; i++) {
				newBg.setId(i, background.getId(i));
			}

			return newBg;

		} else if (drawable instanceof BitmapDrawable) {
			final Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
			final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
			// REPEAT tiles the bitmap along the width, and CLAMP stretches its edge pixels
			// vertically instead of tiling.
			final BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);
			return (clip) ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
		}

		return drawable;
	}

	private static Shape getDrawableShape() {
		// Eight values, an x and a y radius for each of the four corners, all 5 px, with no inner
		// rectangle.
		final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		return new RoundRectShape(roundedCorners, null, null);
	}

	/**
	 * @说明 计算字符串的MD5
	 * @param md
	 *            the source string
	 * @return hex string of the MD5 digest
	 */
	public static String getMD5(String md) {
		String rst = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes without a charset uses the platform default encoding, so the hash depends
			// on it for non-ASCII input.
			md5.update(md.getBytes());
			byte[] b = md5.digest();
			StringBuffer buf = new StringBuffer();
			for (int offset = 0; offset < b.length; offset++) {
				int temp = b[offset] & 0xff;
				String s = Integer.toHexString(temp);
				// Pads single-digit values to two characters. For example, byte 0x07 gives "7",
				// which becomes "07", so the result is always 32 hex characters.
				if (temp <= 0xf) {
					s = "0" + s;
				}
				buf.append(s);
			}
			rst = buf.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return rst;
	}

	/**
	 * 获取多状态的图片
	 * 
	 * @param fouces
	 * @param selected
	 * @param press
	 * @param def
	 * @param disable
	 * @return
	 */
	public static StateListDrawable getStateListDrawable(Drawable fouces, Drawable selected, Drawable press, Drawable def, Drawable disable) {
		// StateListDrawable uses the first entry whose states match. So focused wins over
		// selected, and selected over pressed. The plain enabled entry comes after them because it
		// matches every enabled state and would hide them.
		StateListDrawable drawable = new StateListDrawable();
		if (fouces != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, fouces);
		}
		if (selected != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, selected);
		}
		if (press != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, press);
		}
		if (def != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled }, def);
		}

		if (disable != null) {
			drawable.addState(new int[] { -android.R.attr.state_enabled }, disable);
		} else {
			// With no disabled drawable, the disabled state reuses def.
			drawable.addState(new int[] { -android.R.attr.state_enabled }, def);
		}

		return drawable;
	}

	/**
	 * 获取颜色列表。可设置不同状态的颜色
	 * 
	 * @param fouces
	 * @param selected
	 * @param press
	 * @param def
	 * @param disable
	 * @return
	 */
	public static ColorStateList getColorStateList(int fouces, int selected, int press, int def, int disable) {
		// The color array is parallel to the state array below, and ColorStateList also picks the
		// first matching row. So the order gives the same priority as getStateListDrawable, with
		// the enabled-only row as the catch-all for enabled views.
		int[] color = new int[] { fouces, selected, press, def, disable };
		int[][] state = new int[][] { new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
				new int[] { android.R.attr.state_enabled, android.R.attr.state_selected },
				new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } };
		return new ColorStateList(state, color);
	}

	/**
	 * @description 判断包是否已经安装的，并返回包的Version code
	 * @param context
	 * @param packageName
	 *            要判断的包名
	 * @return -1 没有安装 值 安装了的包的version code
	 */

	public static int getPackageVersionCode(Context context, String packageName) {

		int versionCode = -1;
		PackageManager pkManager = context.getPackageManager();
		List<PackageInfo> pinfo;
		pinfo = pkManager.getInstalledPackages(0);
		if (pinfo != null) {
			// Scans every installed package. Returns -1 when packageName is not found, and the
			// last match's versionCode otherwise.
			for (PackageInfo pi : pinfo) {
				String pn = pi.packageName;
				if (!TextUtils.isEmpty(pn) && pn.equals(packageName)) {
					versionCode = pi.versionCode;
				}
			}
		}
		return versionCode;
	}

	/**
	 * 
	 * @说明 获得文件的md5 值
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String getFileMD5String(String fileName) throws IOException {
		File f = new File(fileName);
		return getFileMD5String(f);
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (messagedigest == null) {
			return null;
		}
		// A missing file throws FileNotFoundException, a subclass of IOException, which propagates
		// to the caller.
		FileInputStream in = new FileInputStream(file);
		try {
			FileChannel ch = in.getChannel();
			// Maps the whole file read-only so the digest reads it without a manual copy loop. The
			// finally block closes the stream on both success and failure.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			messagedigest.update(byteBuffer);
			return bufferToHex(messagedigest.digest());
		} finally {
			in.close();
		}

	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	/**
	 * Converts n bytes starting at offset m into 2*n hex characters.
	 */
	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// bt is sign-extended to int, but masking with 0xf0 keeps only the high nibble. For
		// example, byte 0xAB gives 0xA0 >> 4 = 10, which is 'a', and the low nibble gives 'b'.
		char c0 = hexDigits[(bt & 0xf0) >> 4]; // 取字节中高 4 位的数字转换
		char c1 = hexDigits[bt & 0xf]; // 取字节中低 4 位的数字转换
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	/**
	 * @说明 在后台线程请求统计地址
	 * @param url
	 *            日志地址
	 */
	public static void VeryCDAnalyticsHotEntry(final String url) {
		if (TextUtils.isEmpty(url)) {
			Log.e("Utils::VeryCDAnalyticsHotEntry", "url is empty");
			return;
		}

		// The request runs on ThreadPool, so the caller returns at once. Failures are only printed
		// and never reach the caller.
		final Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					NetAccess netAccess = new NetAccess();
					netAccess.getToGetResponse(url, null);
					Log.i("analytics_dev", "\ufffd\ufffd\u0328\u0373\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd url = " + url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPool.execute(runner, false);
	}

	/**
	 * Same background GET as VeryCDAnalyticsHotEntry, but an empty url is ignored silently and the
	 * log line differs.
	 */
	public static void VeryCDAnalyticsTask(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					NetAccess netAccess = new NetAccess();
					netAccess.getToGetResponse(url, null);
					Log.i("VeryCDAnalyticsTask", "url = " + url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPool.execute(runner, false);
	}

	/**
	 * @说明数字，默认第一个，最后一个显示小点
	 * @param text
	 *            原文本
	 * @param point
	 *            要找的特殊标识点(如","，".","-")
	 * @param sizeFront
	 *            前面字体大小
	 * @param sizeAfter
	 *            特殊标志的字体大小
	 * @return
	 */
	public static SpannableString compactNumSize(String text, String point, int sizeFront, int sizeAfter) {
		SpannableString sps = new SpannableString(text);
		try {
			// Pattern.quote makes the marker match literally, so "." is not read as a regex
			// wildcard.
			String[] item = text.split(Pattern.quote(point));
			if (item.length == 1) {
				// 默认第一位是一个整型位
				sps.setSpan(new AbsoluteSizeSpan(sizeAfter), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 剩下的字母小整型
				sps.setSpan(new AbsoluteSizeSpan(sizeFront), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// Example: "1,234.56" with point "." splits into ["1,234","56"], so startPos = 6.
				// The spans are then [0,1) at sizeAfter italic, [1,6) at sizeFront bold italic,
				// including the marker, and [6,8) at sizeAfter italic. Any exception, for example
				// from an empty text, is caught, and the string is returned with whatever spans
				// were set before it.
				String s = item[item.length - 1];
				// 找到最后的标志点的开始位置
				int startPos = text.lastIndexOf(s);
				// 默认第一位是一个整型位
				sps.setSpan(new AbsoluteSizeSpan(sizeAfter), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 中间的字符小整型
				sps.setSpan(new AbsoluteSizeSpan(sizeFront), 1, startPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 1, startPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 最后一位为整型位
				sps.setSpan(new AbsoluteSizeSpan(sizeAfter), startPos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sps.setSpan(new StyleSpan(Typeface.ITALIC), startPos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sps;
	}

	public static SpannableString compactNumSize(String text, int size, boolean isitalic, boolean isbold) {
		SpannableString sps = new SpannableString(text);
		try {
			// The size span covers the whole text, and the italic and bold spans are added
			// independently of each other.
			sps.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (isitalic) {
				sps.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (isbold) {
				sps.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sps;
	}

	/**
	 * @说明 获得换行的全部文字
	 * @param text
	 * @param width
	 * @param textpaint
	 * @param lineCount
	 * @return
	 */
	public static String getWrapString(String text, int width, TextPaint textpaint, int lineCount) {
		String s = null;
		// Returns null for empty text, a non-positive width, a null paint, or lineCount below 2.
		if (TextUtils.isEmpty(text) || width <= 0 || textpaint == null || lineCount <= 1) {
			return s;
		}
		String pre = text;
		String compbane = "";
		// Inserts at most lineCount-1 breaks, and the last line keeps the whole remainder without
		// truncation. For example, 25 characters with 10 fitting per line and lineCount 3 give 10,
		// a newline, 10, a newline, then 5.
		for (int i = 1; i < lineCount; i++) {
			// 返回值为字符(text)需要(in measuring width)拟塞进maxwidth (maximum width)中字符(text)的数目。
			int nSize = textpaint.breakText(pre, true, width, null);
			// The remainder fits on this line, so it is returned without a trailing newline.
			if (nSize >= pre.length()) {
				return compbane + pre;
			}
			compbane += pre.substring(0, nSize);
			compbane += "\n";
			pre = pre.substring(nSize);
		}
		return compbane + pre;
	}
}
