/*
 * Plain mutable bean with no checks, written to and read back from MongoDB by GateInfoServiceImpl.
 * Records are looked up by type plus serviceName, and tokens holds that service's tokens.
 */
package com.star.gate.gateinfo;

import java.util.List;

/**
 * One record of the t_gate_info collection.
 */
public class GateInfoEntity {

	private String type;
	private String serviceName;
	private List<String> tokens;
	/**
	 * Kept as text; GateInfoServiceImplTest expects a batch to share one createTime, with
	 * modifyTime equal to it on insert.
	 */
	private String createTime;
	private String modifyTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public List<String> getTokens() {
		return tokens;
	}

	public void setTokens(List<String> tokens) {
		this.tokens = tokens;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
