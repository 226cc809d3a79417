/*
 * Independent static utilities: replacing unwanted characters in id strings, decimal rounding,
 * reading a file's size or text over HTTP, styling text between two token markers, a numeric check
 * and a memory estimate before allocating a bitmap. Only the character table is shared.
 */
package ixmetec.chronicbrowser.helpers;

import android.os.Debug;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HBFunctions {

	/**
	 * Every entry is replaced by "_" in turn, so repeated entries have no further effect.
	 */
	private static String[] unerwuenschteZeichenInWikiid = {"?", "\u0092", "-", "\u0096", "\u0096", "\u0092", "\u009e",
			"\u0096", "\u009e", "?", "?", "'", "\u00b4", "\u00e9", "\u00e9", "\u00df", "\u009a", "?", "\u00eb", "?",
			"\u00e9", "\u00ed", "\u00f3"};

	// Ersetzt unerwuenschte Zeichen durch "_" und Umlaute durch ihre Umschreibung
	public static String removeUglyChars(String text) {
		// Table replacements run first; afterwards only the lowercase umlauts are transliterated,
		// while uppercase ones are left as they are.
		for (int i = 0; i < unerwuenschteZeichenInWikiid.length; i++) {
			text = text.replace(unerwuenschteZeichenInWikiid[i], "_");
		}
		return text.replace("\u00f6", "oe").replace("\u00e4", "ae").replace("\u00fc", "ue");
	}

	/**
	 * Scales by 10^Rpl, rounds half up and scales back, e.g. Round(3.14159, 2) gives 314.159, then
	 * 314, then 3.14, held as a float.
	 */
	public static float Round(double Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		Rval = Rval * p;
		float tmp = Math.round(Rval);
		return  tmp/p;
	}
	
	/**
	 * Sends a HEAD request to read Content-Length without downloading the body; returns -1 on an
	 * IO failure or when the server sends no length, and always disconnects.
	 */
	public static int getFileSizeFromURL(String urlstring) {
		URL url;
	    HttpURLConnection urlConnection = null;
	      
	    try {
	        url = new URL(urlstring);

	        urlConnection = (HttpURLConnection) url
	            .openConnection();

	        urlConnection.setRequestMethod("HEAD");

	        // Forces the request to be sent; an error status makes this throw, which ends in -1.
	        urlConnection.getInputStream();
	        
	        return urlConnection.getContentLength();

	    } catch (IOException e) {
	        return -1;

	    } finally {
	        if (urlConnection != null) {
	            urlConnection.disconnect();
	        }
	    }
	  }

	/**
	 * Reads the whole resource as UTF-8 into one string; on any failure the error is printed and
	 * "" is returned.
	 */
	public static String getTextfromFileonServer (String name) {

		URL url;

		StringBuffer buffer;

		String result = "";
		InputStream is = null;
		try {

			url = new URL(name);
			is = url.openStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader in = new BufferedReader(isr);

			String line;

			buffer = new StringBuffer();

			// readLine drops line terminators, so "a\nb" on the server becomes "ab".
			while ((line = in.readLine()) != null) {

				buffer.append(line);

			}

			result = buffer.toString();

			in.close();

		} catch (MalformedURLException e) {


			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}

	/**
	 * Styles the text between the first two occurrences of token and removes both tokens, e.g. "Hi
	 * ##you## there" with "##" gives start 5 and end 8 and yields "Hi you there" with "you"
	 * styled.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs)
	{
		// Start and end refer to the points where the span will apply
		int tokenLen = token.length();
		int start = text.toString().indexOf(token) + tokenLen;
		int end = text.toString().indexOf(token, start);

		if (start > -1 && end > -1)
		{
			// Copy the spannable string to a mutable spannable string
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);

			for(CharacterStyle c : cs)
				ssb.setSpan(c, start, end, 0);

			// Delete the tokens before and after the span
			ssb.delete(end, end + tokenLen);
			// Runs after the later token is removed, so start still indexes the original position
			// of the opening token.
			ssb.delete(start - tokenLen, start);

			text = ssb;
		}

		return text;
	}
	/**
	 * Accepts anything Float.parseFloat takes, such as "1e3", " 2.5 " or "NaN"; null throws inside
	 * the try and gives false.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Float.parseFloat(str);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
	/**
	 * The bitmap must fit when its bytes, the native heap in use and a pad of max(4 MB, 10% of
	 * maxMemory) together stay below maxMemory; bpp is multiplied directly, so it is taken in
	 * bytes per pixel, e.g. 1000x1000 at 4 needs 4,000,000.
	 */
	public static boolean checkBitmapFitsInMemory(long width, long height, int bpp) {
		long reqsize=width*height*bpp;
		long allocNativeHeap=Debug.getNativeHeapAllocatedSize();
		long heapPad=(long)Math.max(4*1024*1024,Runtime.getRuntime().maxMemory()*0.1);
		// The int cast only affects the logged sum; the check below uses long arithmetic.
		Log.v("MEM","reqsize:"+reqsize+";allocNativeHeap:"+allocNativeHeap+";heapPad:"+heapPad+"->"+(int)(reqsize+allocNativeHeap+heapPad)+">="+Runtime.getRuntime().maxMemory());
		if ((reqsize+allocNativeHeap+heapPad)>=Runtime.getRuntime().maxMemory())
			return false;
		return true;
	}
}
