package util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileReader {
	

	public String readFileAsString(Context context,String fileName) {
		if (context == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		BufferedReader in;
		String str;
		try {
			 in = new BufferedReader(
					new InputStreamReader(context.getResources().getAssets().open(fileName),
							"UTF-8"));
			while ((str = in.readLine()) != null) {
				buf.append(str + "\n");
			}
		} catch (FileNotFoundException e) {
			// fall back to the default asset
			try {
				in = new BufferedReader(
						new InputStreamReader(context.getResources().getAssets().open("ideamix.txt"),
								"UTF-8"));
				while ((str = in.readLine()) != null) {
					buf.append(str + "\n");
				}
			} catch (IOException ef) {
				ef.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

}
