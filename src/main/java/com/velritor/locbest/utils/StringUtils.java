package com.velritor.locbest.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: checks, masks, prices and order status names.
 */
public class StringUtils {

	/** A Chinese mobile number: 11 digits starting 13 to 19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hides the middle four digits of an 11-digit number: 13812345678 gives 138****5678. Other
	 * text comes back as it is (null as "").
	 */
	public static String getConfusePhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * The status an order shows, from its order, pay and shipping status codes:
	 * order 2 "已取消", 3 "已无效", 4 "已退货"; shipped and received "已完成"; not paid and not
	 * shipped "待付款"; paid and not shipped (or being prepared) "待发货"; shipped "待收货";
	 * otherwise "已确认" (order 1, 5) or "未确认".
	 */
	public static String getOrderStatus(String orderStatus, String payStatus, String shippingStatus) {
		if ("2".equals(orderStatus)) {
			return "已取消";
		} else if ("3".equals(orderStatus)) {
			return "已无效";
		} else if ("4".equals(orderStatus)) {
			return "已退货";
		} else if ("2".equals(shippingStatus)) {
			return "已完成";
		} else if ("0".equals(payStatus) && "0".equals(shippingStatus)) {
			return "待付款";
		} else if ("2".equals(payStatus) && ("0".equals(shippingStatus) || "3".equals(shippingStatus))) {
			return "待发货";
		} else if ("1".equals(shippingStatus)) {
			return "待收货";
		} else if ("1".equals(orderStatus) || "5".equals(orderStatus)) {
			return "已确认";
		}
		return "未确认";
	}

	/**
	 * A price with two decimals, e.g. 24.5 gives "24.50".
	 */
	public static String getPrice(double price) {
		return String.format(Locale.US, "%.2f", price);
	}

	/**
	 * A price text with two decimals; text that is not a number counts as 0.
	 */
	public static String getPrice(String price) {
		return getPrice(toDouble(price));
	}

	/**
	 * Year, month and day of "yyyy-MM-dd" (anything after the day stays in the third part, e.g.
	 * "01 00:00:00"). Text not of that shape gives 1990, 01, 01.
	 */
	public static String[] getYMD(String date) {
		String[] parts = date == null ? new String[0] : date.trim().split("-");
		if (parts.length < 3 || parts[2].length() < 2) {
			return new String[] { "1990", "01", "01" };
		}
		return parts;
	}

	/**
	 * True when every character is the same, e.g. "111111" or "aaaaaa".
	 */
	public static boolean equalStr(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 1; i < str.length(); i++) {
			if (str.charAt(i) != str.charAt(0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for digits rising by one, e.g. "123456".
	 */
	public static boolean isOrderNumeric(String str) {
		return isStepNumeric(str, 1);
	}

	/**
	 * True for digits falling by one, e.g. "654321".
	 */
	public static boolean isReverseOrderNumeric(String str) {
		return isStepNumeric(str, -1);
	}

	private static boolean isStepNumeric(String str, int step) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			if (i > 0 && c - str.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The number in the text; null or text that is not a number gives 0.
	 */
	public static double toDouble(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	/**
	 * The whole number in the text (a decimal like "3.0" gives 3); null or text that is not a
	 * number gives defaultValue.
	 */
	public static int toInt(String str, int defaultValue) {
		if (isEmpty(str)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(str.trim());
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}
}
