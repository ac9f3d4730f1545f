package com.gallanix.ppmall.activity.discuss.io;

/**
 * One version of an image in comment/sequence.html: the sequence that holds it and its number.
 * The same fields as discuss_2.io.VersionList, typed String as this package reads them.
 */
public class Version {

	// 该版本的序列id
	private String sequence_id;

	// 版本号
	private String version_number;

	public String getSequence_id() {
		return sequence_id;
	}

	public void setSequence_id(String sequence_id) {
		this.sequence_id = sequence_id;
	}

	public String getVersion_number() {
		return version_number;
	}

	public void setVersion_number(String version_number) {
		this.version_number = version_number;
	}
}
