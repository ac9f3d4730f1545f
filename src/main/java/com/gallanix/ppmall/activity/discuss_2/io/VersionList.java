package com.gallanix.ppmall.activity.discuss_2.io;

/**
 * Links a sequence to one of its version numbers, as in the sample comment above.
 */
public class VersionList {

	/*"sequence_id":1,
	"version_number":1*/
	
	private int sequence_id;
	private int version_number;
	
	public int getVersion_number() {
		return version_number;
	}
	public void setVersion_number(int version_number) {
		this.version_number = version_number;
	}
	
	public int getSequence_id() {
		return sequence_id;
	}
	public void setSequence_id(int sequence_id) {
		this.sequence_id = sequence_id;
	}
}
