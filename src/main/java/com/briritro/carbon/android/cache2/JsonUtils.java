/*
 * Converts between objects and JSON with one shared Gson instance: it reads from streams, files
 * and strings, and writes to strings and files, always as UTF-8.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.io.FileIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JsonUtils {

	/**
	 * Dates use the yyyy-MM-dd pattern, so time of day is not kept. HTML escaping is off, so
	 * characters such as < are written as they are.
	 */
	private static final Gson gson = 
			new GsonBuilder().setDateFormat("yyyy-MM-dd").disableHtmlEscaping().create();

	/**
	 * The caller owns the stream; it is read here but not closed. Gson parse errors are not caught
	 * and reach the caller.
	 */
	public static <T> T fromStream(InputStream stream, Class<T> type) {
		
		T item = null;
		
		try {
			
			JsonReader reader = new JsonReader(
					new InputStreamReader(stream, "UTF-8"));
			item = gson.fromJson(reader, type);
			
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return item;
	}
	
	/**
	 * A missing file throws FileNotFoundException to the caller. The stream is closed in finally
	 * whether or not parsing succeeds, and a failing close is only logged.
	 */
	public static <T> T fromFile(String path, Class<T> type) throws FileNotFoundException {
		
		T item = null;
		
		FileInputStream stream = null;
		
		try {
			
			stream = new FileInputStream(path);
			
			JsonReader reader = new JsonReader(
					new InputStreamReader(stream, "UTF-8"));
			item = gson.fromJson(reader, type);
			
		} catch (UnsupportedEncodingException e) {
			
		} finally {
			
			if (stream != null) {
				
				try {
					
					stream.close();
					
				} catch (IOException e) {
					
					AppLog.logDebug(LogCategory.Json, "Error while FileInputStream");
				}
			}
		}
		
		return item;
	}
	
	public static <T> String toJson(T item) {
		return gson.toJson(item);
	}
	
	public static <T> void writeJsonFile(T object, String path) throws IOException {
		
		String json = gson.toJson(object);
		
		FileIO.write(path, json, "UTF-8");
		
	}

	public static <T> T fromJsonString(String contents, Class<T> type) {
		return gson.fromJson(contents, type);
	}	
	
}
