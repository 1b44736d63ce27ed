/*
 * Service layer over GateInfoProvider that stamps timestamps on new records before storing them
 * and passes lookups straight through. A single insert is wrapped as a one-element list, so both
 * insert paths share the same stamping code.
 */
package com.star.gate.gateinfo;

import com.star.gate.utils.DateUtil;
import com.star.gate.utils.GateException;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class GateInfoServiceImpl implements IGateInfoService{

	private Logger log = Logger.getLogger(GateInfoServiceImpl.class);
	
	private static class GateInfoServiceImplHolder{
		public static GateInfoServiceImpl instance = new GateInfoServiceImpl();
	}
	
	public static GateInfoServiceImpl getInstance(){
		return GateInfoServiceImplHolder.instance;
	}
	
	private GateInfoProvider gateInfoProvider = GateInfoProvider.getInstance();
	
	@Override
	public void addGateInfo(GateInfoEntity gateInfo) throws GateException {
		addGateInfos(Arrays.asList(gateInfo));
	}

	@Override
	public void addGateInfos(List<GateInfoEntity> gateInfos) throws GateException {
		// One timestamp is taken per call, so every entity in the batch gets the same createTime
		// and modifyTime. Any values the caller set are overwritten, and the passed-in entities
		// are changed in place.
		String now = DateUtil.getMoosNow();
		for(int i=0;i<gateInfos.size();i++) {
			GateInfoEntity gateInfo = gateInfos.get(i);
			gateInfo.setCreateTime(now);
			gateInfo.setModifyTime(now);
		}
		gateInfoProvider.addGateInfos(gateInfos);
		
	}

	@Override
	public List<GateInfoEntity> getGateInfosByType(String type) throws GateException {
		return gateInfoProvider.getGateInfosByType(type);
	}

	@Override
	public GateInfoEntity getGateInfoByTypeAndServiceName(String type,String serviceName) throws GateException {
		return gateInfoProvider.getGateInfoByTypeAndServiceName(type,serviceName);
	}

}
