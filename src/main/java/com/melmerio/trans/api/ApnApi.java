/*
 * Chooses between the ApnApiSB and ApnApiBY back-ends by the model string in PosType.model, and
 * gives a fixed fallback of 0, false or null for any other model. The add, select, update, lookup
 * and delete-by-name calls reach both back-ends. Deleting by id, reading the preferred APN,
 * setting the default and listing all APNs reach only ApnApiBY and give the fallback for the other
 * model too. ApnClose does nothing.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.appsdk.api.struct.ApnInfo;

import java.util.List;

public class ApnApi {
	public static int ApnOpen(Context mContext){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.ApnOpen(mContext);
		}else if(PosType.model.equals("A90Z")){
			return ApnApiBY.ApnOpen(mContext);
		}else{
			// Unknown models get 0 here, while the card facades return -1 in the same case.
			return 0;
		}
	}
	
	public static int AddApn_Api(ApnInfo ApnInfo){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.AddApn_Api(ApnInfo);
		}else if(PosType.model.equals("A90Z")){
			return ApnApiBY.AddApn_Api(ApnInfo);
		}else{
			return 0;
		}
	}
	
	public static boolean getGprsAPNId(String apn,String sim_num){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.getGprsAPNId(apn,sim_num);
		}else if(PosType.model.equals("A90Z")){
			return ApnApiBY.getGprsAPNId(apn,sim_num);
		}else{
			return false;
		}
	}
	
	public static int updateGprsAPN(String APNName,ApnInfo mApn){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.updateGprsAPN(APNName,mApn);
		}else if(PosType.model.equals("A90Z")){
			return ApnApiBY.updateGprsAPN(APNName,mApn);
		}else{
			return 0;
		}
	}
	
	public static int SelectedApn_Api(String ApnName){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.SelectedApn_Api(ApnName);
		}else if(PosType.model.equals("A90Z")){
			// This branch calls ApnApiBY.SelecteApn_Api, which is spelled differently from the
			// ApnApiSB method.
			return ApnApiBY.SelecteApn_Api(ApnName);
		}else{
			return 0;
		}
	}
	
	public static int DeleteApn(String inData,String sim_num){
		if(PosType.model.equals("A90S")){
			return ApnApiSB.DeleteApn(inData,sim_num);
		}else if(PosType.model.equals("A90Z")){
			return ApnApiBY.DeleteApn(inData,sim_num);
		}else{
			return 0;
		}
	}
	
	public static void ApnClose(){
		
	}
	
	/**
	 * The first model's branch is empty and falls through to false, so only the second model can
	 * return true.
	 */
	public static boolean DeleteApn(int id) {
		if (PosType.model.equals("A90S")) {
			
		}else if(PosType.model.equals("A90Z")) {
			return ApnApiBY.DeleteApn(id);
		}
		return false;
	}
	
	public static ApnInfo getPreferApn_Api() {
		if (PosType.model.equals("A90S")) {

		}else if(PosType.model.equals("A90Z")) {
			return ApnApiBY.getPreferApn_Api();
		}
		return null;
	}
	
	public static int setDefaultApn(int apn_id) {
		if (PosType.model.equals("A90S")) {

		}else if(PosType.model.equals("A90Z")) {
			return ApnApiBY.setDefaultApn(apn_id);
		}
		return 0;
	}
	public static List<ApnInfo> getAllApnList() {
		if (PosType.model.equals("A90S")) {

		}else if(PosType.model.equals("A90Z")) {
			return ApnApiBY.getAllApnList();
		}
		return null;
	}
	
}
