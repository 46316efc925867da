package com.garsario.pay.chargelib.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which charge types a phone may use, as the charge server sends it (file cr.pro): the types to
 * offer with a network, and the one to use without. Type codes are those of PayStatusNet:
 * 0 PayPal, 1 Fortumo, 2 LT SMS, 3 Google in-app billing.
 */
public class ChargeRule implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Integer> netChargeList = new ArrayList<Integer>();
	private int noNetChargeType = -1;

	public ChargeRule(JSONObject json) {
		// A missing list leaves it empty. Non-numeric entries become 0, which reads as PayPal.
		JSONArray list = json.optJSONArray("netChargeList");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				netChargeList.add(list.optInt(i));
			}
		}
		// -1 when absent, meaning no charge type without a network.
		noNetChargeType = json.optInt("noNetChargeType", -1);
	}

	public ArrayList<Integer> getNetChargeList() {
		return netChargeList;
	}

	public int getNoNetChargeType() {
		return noNetChargeType;
	}
}
