/*
 * Plain holder for a push message's target, command and driver, with one getter and setter per
 * field and no checks, so any field left unset reads as null.
 */
package com.zenrorix.usavolt_driver.gcm;

import com.zenrorix.qq_common.common.BaseModel;
import com.zenrorix.qq_common.model.Driver;

/**
 * A push from the dispatch center, read from the URL-decoded "data" extra: target "quickDriver",
 * command "workStart" or "workOut", and the driver it is meant for.
 */
public class GcmMessage extends BaseModel {

	private String target;
	private String command;
	private Driver driver;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}
}
