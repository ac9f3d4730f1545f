package com.gallanix.ppmall.tools.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.util.regex.Pattern;

/**
 * String checks, pinyin, soft keyboard helpers and the upload folder.
 */
public class StringUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 1 and a digit from 3 to 9.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Blank counts as empty: null, "" and strings made only of spaces all give true.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Null gives false. The whole string must match, so surrounding spaces or a country prefix
	 * fail.
	 */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	/**
	 * The pinyin of each Chinese character, upper case and without tones, joined by the
	 * separator; other characters are kept as they are.
	 */
	public static String getPinying(String chinese, String separator) {
		// chinese must not be null. An empty string gives "".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, and that character is
				// then kept as it is.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
			}
			// The separator goes only between entries. For example, "张a" with "-" gives "ZHANG-a".
			if (sb.length() > 0) {
				sb.append(separator);
			}
			// A character with several readings takes its first one.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * The folder where pictures are prepared for upload, made if missing, ending with a separator.
	 */
	public static String getImageUpDataPath() {
		File dir = new File(StorageUtil.EXTERNAL_STORAGE, "ppmall/upload");
		// An existing folder is fine. The result of mkdirs is not checked, so the path comes back
		// either way.
		dir.mkdirs();
		// The trailing separator lets a file name be appended directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static void hideInputMethod(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputMethod(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made by the user, so the system may decline it.
		// The view needs input focus for the keyboard to attach.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
