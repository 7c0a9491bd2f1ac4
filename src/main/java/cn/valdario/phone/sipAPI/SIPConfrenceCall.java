/*
 * Holds a growing list of call IDs in the order addCall receives them; getAllCall returns that
 * same list, not a copy.
 */
package cn.valdario.phone.sipAPI;

import java.util.ArrayList;
import java.util.List;

public class SIPConfrenceCall {

    private List<Integer> mCallId = new ArrayList<Integer>();

    public List<Integer> getAllCall() {
        return mCallId;
    }

    public void addCall(int callId){
        mCallId.add(callId);
        mCallId.size();
    }

    public void hangup() {
        for(Integer callId :mCallId){

        }
    }
}
