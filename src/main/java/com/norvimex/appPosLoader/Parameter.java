/*
 * Holds one application entry read from the XML configuration: the class whose main is called and
 * its parameter file path.
 */
package com.norvimex.appPosLoader;

public class Parameter {
	private String mainClass = null;

	private String confFile = null;

	public String getConfFile() {
		return confFile;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setConfFile(String confFile) {
		this.confFile = confFile;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}
}
