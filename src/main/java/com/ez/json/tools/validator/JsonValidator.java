/*
 * Checks whether text from a Reader or a String parses as a JSON value through the javax.json API,
 * returning true on success and false on a parse failure. The Reader form passes I/O failures to
 * the caller, while the String form turns every exception into false; rejected input is logged
 * only at trace level.
 */
package com.ez.json.tools.validator;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonValidator {
	
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Acme\n" +
			"5737-B16\n" +
			"\u00A9 Copyright Acme Ltd. 2003, 2023.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n";

	private static final Logger LOGGER = LoggerFactory.getLogger(JsonValidator.class);

	public static boolean validate(Reader reader) throws IOException {
		boolean valid = true;
		try {
			JsonReader jsonReader = Json.createReader(reader);
			// The parsed value is discarded, since only whether read() completes matters; the
			// caller's Reader is not closed here.
			jsonReader.read();
		} catch (Exception ex) {
			// An IOException, thrown or wrapped by the JSON reader, goes to the caller; any other
			// failure, parse errors included, makes the result false.
			if (ex instanceof IOException)
				throw (IOException)ex;
			if (ex.getCause() instanceof IOException)
				throw (IOException)ex.getCause();
			valid = false;
			if (LOGGER.isTraceEnabled()) LOGGER.trace("Invalid JSON reader: " + reader, ex);
		}
		return valid;
	}

	public static boolean validate(String json) {
		boolean valid = true;
		try {
			// A null json makes the StringReader constructor throw NullPointerException inside the
			// try, so the result is false.
			JsonReader jsonReader = Json.createReader(new StringReader(json));
			jsonReader.read();
		} catch (Exception ex) {
			valid = false;
			if (LOGGER.isTraceEnabled()) LOGGER.trace("Invalid JSON: " + json, ex);
		}
		return valid;
	}

}
