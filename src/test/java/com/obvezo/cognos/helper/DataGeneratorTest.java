/*
 * Checks DataGenerator without any content queries: the codes and messages checkParameters gives
 * for missing and invalid values, and how readData turns date columns into day counts.
 */
package com.obvezo.cognos.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataGeneratorTest {
	private static BaseParameterWrapper parameter(String name, ParameterDataTypeEnum type) {
		BaseParameter parameter = new BaseParameter();
		parameter.setName(name);
		parameter.setType(type);
		// The defaults are an empty array, not null.
		parameter.setDefaultValue(new ParmValueItem[0]);
		return new BaseParameterWrapper(parameter);
	}

	@Test
	void checkParametersReportsMissingAndInvalidValues() {
		CognosConnection connection = new CognosConnection("http://localhost:1/", true, "", "", "");
		DataGenerator generator = new DataGenerator(connection);
		List<BaseParameterWrapper> parameters = Arrays.asList(parameter("fromId", ParameterDataTypeEnum.xsdInt),
				parameter("city", ParameterDataTypeEnum.xsdString));

		assertEquals(0, generator.checkParameters(parameters, new String[] { "fromId", "city" }, new String[] { "3", "Paris" }));
		// A negative number still counts as a valid int.
		assertEquals(0, generator.checkParameters(parameters, new String[] { "fromId", "city" }, new String[] { "-3", "Paris" }));
		// An empty value counts as missing: the code is 203 and the message names the missing
		// parameter.
		assertEquals(203, generator.checkParameters(parameters, new String[] { "fromId", "city" }, new String[] { "3", "" }));
		assertEquals("Missed Parameters:(city)", connection.getErrorMessage());
		// A parameter left out of the names counts as missing too.
		assertEquals(203, generator.checkParameters(parameters, new String[] { "fromId" }, new String[] { "3" }));
		// A non-numeric value for an int parameter gives 204, and the message holds the name and
		// the type's short name.
		assertEquals(204, generator.checkParameters(parameters, new String[] { "fromId", "city" }, new String[] { "x3", "Paris" }));
		assertEquals("Invalid Parameters:(fromId,int)", connection.getErrorMessage());
		// With city missing and fromId invalid at the same time, the code is 206.
		assertEquals(206, generator.checkParameters(parameters, new String[] { "fromId" }, new String[] { "x3" }));
	}

	@Test
	void readDataTurnsDateColumnsIntoDaysWhateverTheTypesCase() {
		DataGenerator generator = new DataGenerator(new CognosConnection("http://localhost:1/", true, "", "", ""));
		// The date type is written in capitals, and both fields are set before
		// checkDateTypeSelected is called, so it sees two columns.
		generator.typeList = new String[] { "string", "DATE" };
		generator.columnCount = 2;
		generator.checkDateTypeSelected();
		// rowList holds each row as one tab-separated line; readData splits it and gives the date
		// cell as the day count 18632.
		generator.rowList.add("Paris\t2021-01-05");
		assertArrayEquals(new String[] { "Paris", "18632" }, generator.readData());
	}
}
