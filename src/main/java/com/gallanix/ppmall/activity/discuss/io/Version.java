/*
 * Keeps one version of an image as two strings, the sequence id and its version number, matching
 * the JSON keys shown in the block comment.
 */
package com.gallanix.ppmall.activity.discuss.io;

public class Version {

	/*"sequence_id":1,
	"version_number":1*/
	
	private String sequence_id;
	private String version_number;
	
	public String getVersion_number() {
		return version_number;
	}
	public void setVersion_number(String version_number) {
		this.version_number = version_number;
	}
	
	public String getSequence_id() {
		return sequence_id;
	}
	public void setSequence_id(String sequence_id) {
		this.sequence_id = sequence_id;
	}
}
