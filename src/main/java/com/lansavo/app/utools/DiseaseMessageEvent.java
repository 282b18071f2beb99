package com.lansavo.app.utools;

/** EventBus event that ends the self-check: its message is the service chosen on the result page. */
public class DiseaseMessageEvent {

	private String message;

	public DiseaseMessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
