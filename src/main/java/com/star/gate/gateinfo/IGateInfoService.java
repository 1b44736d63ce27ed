/*
 * Contract for adding gate info records singly or in batches and looking them up by type, or by
 * type together with service name.
 */
package com.star.gate.gateinfo;

import com.star.gate.utils.GateException;

import java.util.List;

public interface IGateInfoService {

	public void addGateInfo(GateInfoEntity gateInfo) throws GateException;
	
	public void addGateInfos(List<GateInfoEntity> gateInfos) throws GateException;
	
	public List<GateInfoEntity> getGateInfosByType(String type) throws GateException;
	
	public GateInfoEntity getGateInfoByTypeAndServiceName(String type,String serviceName) throws GateException;
	
}
