/*
 * Reads, saves, loads, applies and checks device parameter values as key/value pairs.
 * getParameters stops refreshing on MAIN.comEngine, queues read tasks, copies each Parameter's
 * current value field into a ParamKeyValue, then restarts refreshing. saveParametersToFile writes
 * those pairs as text lines between '#' marker lines, and parseSettingsFile reads such a file back
 * through parseFileLine, which checks the name and the range. setParams stores the pairs into the
 * parameters and queues write, save and read-back tasks, and invertParams and veryfyParams use the
 * same pairs.
 */
package ctrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.LinkedHashSet;

import rep.Parameter;

public class ParamSaverReader {

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static ParamSaverReader instance = null;

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private ParamSaverReader() {

	}

	public static ParamSaverReader getInstance() {
		if (instance == null)
			instance = new ParamSaverReader();
		return instance;
	}

	/**
	 * The snapshot copies param.value as it is when the loop runs; the read tasks are only queued
	 * here, between the pause and the restart of refreshing.
	 */
	@SuppressWarnings("deprecation")
	public HashSet<ParamKeyValue> getParameters(HashSet<Parameter> params) {
		// read parameters from receiver
		MAIN.comEngine.stopRefreshing();

		MAIN.comEngine.queueTask(ComTask.TaskId.BASIC_STATUS);
		MAIN.comEngine.queueTask(ComTask.TaskId.POWER_STATUS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CODES);
		MAIN.comEngine.queueTask(ComTask.TaskId.ALARM_LINES_STATUS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_ALARM_LINES_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_TRIGGER_LEVELS);
		MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_STATUS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_POWER_CONFIG);

		// Insertion order is kept, so the saved file follows the iteration order of params.
		// ParamKeyValue has no equals or hashCode, so each new pair is a separate entry.
		HashSet<ParamKeyValue> readedParams = new LinkedHashSet<ParamKeyValue>();

		for (Parameter param : params)
			readedParams.add(new ParamKeyValue(param, param.value));

		MAIN.comEngine.startRefreshing();

		return readedParams;
	}

	/**
	 * Takes a fresh snapshot through getParameters, then creates or truncates the file; a path
	 * that cannot be opened raises FileNotFoundException.
	 */
	public void saveParametersToFile(HashSet<Parameter> params, String fileName)
			throws FileNotFoundException, UnsupportedEncodingException {

		HashSet<ParamKeyValue> readedParams = getParameters(params);

		PrintWriter fileWriter = new PrintWriter(fileName, "UTF-8");
		// Both marker lines start with '#', so parseSettingsFile skips them on reading.
		fileWriter.write("#settings\n");

		for (ParamKeyValue paramKeyValue : readedParams) {
			// toString already ends each entry with a newline.
			fileWriter.write(paramKeyValue.toString());
		}

		fileWriter.write("#end of file\n");
		fileWriter.flush();
		fileWriter.close();

	}

	public static HashSet<ParamKeyValue> parseSettingsFile(File file) throws Exception {
		String line;
		BufferedReader br = new BufferedReader(new FileReader(file));
		int lineNumber = 0;
		// A parameter listed twice gives two entries, because pairs are compared by identity.
		HashSet<ParamKeyValue> paramKeyValueSet = new HashSet<ParamKeyValue>();

		while ((line = br.readLine()) != null) {
			lineNumber++;

			// Only truly empty lines are skipped; a line of spaces reaches parseFileLine and
			// fails.
			if (line.length() == 0 || (line.charAt(0) == '#'))
				continue;

			try {
				ParamKeyValue paramKeyValue = parseFileLine(line);
				paramKeyValueSet.add(paramKeyValue);
			} catch (Exception e) {

				String excMessage = "problem in line " + lineNumber + ": ";
				excMessage += e.getMessage();
				// Closes the reader before rethrowing; only the message of the first failure is
				// kept.
				br.close();
				throw new Exception(excMessage);
			}
		}

		br.close();

		return paramKeyValueSet;
	}

	public static void setParams(HashSet<ParamKeyValue> paramSet) {
		MAIN.comEngine.stopRefreshing();
		for (ParamKeyValue paramKeyValue : paramSet)
			Parameter.setNumParam(paramKeyValue.getKey(), paramKeyValue.getValue());

		// Each block follows the same pattern: write, SAVE_SETTINGS, then read back.
		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_ALARM_LINES_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_ALARM_LINES_CONFIG);

		MAIN.comEngine.queueTask(ComTask.TaskId.ADC_RESET);

		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_TRIGGER_LEVELS);
		MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_TRIGGER_LEVELS);

		// Radio config, radio codes and power config share the single SAVE_SETTINGS queued after
		// WRITE_POWER_CONFIG.
		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CODES);

		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_POWER_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);

		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CODES);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_POWER_CONFIG);

		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
		MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);

		MAIN.comEngine.startRefreshing();

	}

	/**
	 * XORs each parameter's value in place; for example, 0b1010 ^ 0b0110 gives 0b1100, and
	 * applying the same set again restores 0b1010.
	 */
	public static void invertParams(HashSet<ParamKeyValue> paramSet) {
		for (ParamKeyValue paramKeyValue : paramSet) {
			Parameter param = paramKeyValue.getKey();
			long value = paramKeyValue.getValue();
			param.value ^= value;

		}
	}

	/**
	 * Stops at the first mismatch and restarts refreshing before throwing, so refreshing is never
	 * left stopped.
	 */
	public static void veryfyParams(HashSet<ParamKeyValue> paramSet) throws Exception {
		MAIN.comEngine.stopRefreshing();
		for (ParamKeyValue paramKeyValue : paramSet) {
			Parameter param = paramKeyValue.getKey();
			long value = paramKeyValue.getValue();
			if (param.value != value) {
				MAIN.comEngine.startRefreshing();
				throw new Exception(
						"param not equal " + param + " is " + param.value + " expected to be " + value);
			}

		}
		MAIN.comEngine.startRefreshing();

	}

	/**
	 * Expects lines of the form "parameter: NAME value: VALUE", splitting at the first " value: ";
	 * for example, "parameter: X value: 0x1F" gives key "X" and value 31.
	 */
	private static ParamKeyValue parseFileLine(String line) throws Exception {
		System.out.println("******************parseline start");
		if (!line.startsWith("parameter: "))
			throw new Exception("wrong line format");

		line = line.substring("parameter: ".length());

		if (!line.contains(" value: "))
			throw new Exception("wrong line format");

		String keyString = line.substring(0, line.indexOf(" value: "));

		if (keyString.length() == 0)
			throw new Exception("missing parameter name");

		String valueString = line.substring(line.indexOf(" value: ") + " value: ".length());

		if (valueString.length() == 0)
			throw new Exception("missing parameter value");

		Parameter param = Parameter.getParameterFromString(keyString);

		if (param == null)
			throw new Exception("parameter unknown");

		try {
			// Long.decode accepts decimal, 0x or # hex, and leading-zero octal; min and max are
			// both inclusive, so with max 255 the value "256" is rejected.
			long value = Long.decode(valueString);
			if ((value > param.max) || (value < param.min))
				throw new Exception();
			return new ParamKeyValue(param, value);
		} catch (Exception e) {
			// Decode failures and range failures both end up as this single message.
			throw new Exception("wrong parameter value");
		}

	}

	/**
	 * Pairs a Parameter with a value; there is no equals or hashCode, so sets hold pairs by
	 * identity.
	 */
	public static class ParamKeyValue {
		private Parameter key;
		private Long value;

		public ParamKeyValue(Parameter key, long value) {
			this.key = key;
			this.value = value;
		}

		public Parameter getKey() {
			return key;
		}

		public Long getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Uses the same prefix and separator that parseFileLine looks for, and prints the
			// value in decimal, which Long.decode reads back.
			return "parameter: " + key + " value: " + value + "\n";
		}
	}

}
