/*
 * Fetches the product list and a signed order from the game server over HTTP GET and turns the
 * JSON replies into AlipayProduct and AlipayOrderInfo beans. Each public method appends fixed
 * query parameters to the given server address and hands the body to a private parser. Network
 * failures surface as IOException and malformed replies as JSONException, both left to the caller.
 */
package com.quamevo.android.api;

import com.quamevo.android.bean.AlipayOrderInfo;
import com.quamevo.android.bean.AlipayProduct;
import com.quamevo.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAPI extends AbstractDataProvider {

    public static final String NOTICE_KEY = "notice";
    public static final String ITEM_KEY = "item";

	public AlipayAPI(){
		super();
	}
	
	/**
	 * 获取商品列表
	 * @param domainServer 当前游戏服务器
	 * @return
	 * @throws IOException
	 * @throws JSONException 
	 */
	public ArrayList<AlipayProduct> getMerchandiseList(String domainServer) throws IOException, JSONException {
		// domainServer must already contain a query string, because the parameters are appended
		// with "&" and not "?".
		String jsonResult = HttpUtils.doGetReturnString(domainServer + "&c=pay&m=get_product_list");
		return parseGetMerchandiseList(jsonResult.trim());
	}
	
	private ArrayList<AlipayProduct> parseGetMerchandiseList(String jsonResult) throws JSONException{
		
		JSONObject json_response = new JSONObject(jsonResult.trim());
		// Expects an object with a "list" array; every item needs id, subject, subject_ext,
		// description, amount and type, or getInt/getString throw JSONException.
		JSONArray listArray = json_response.getJSONArray("list");
		ArrayList<AlipayProduct> alipayListItems = new ArrayList<AlipayProduct>();
		for (int i = 0; i < listArray.length(); i++) {
			JSONObject json = listArray.getJSONObject(i);
			int id = json.getInt("id");
			String subject = json.getString("subject");
			String subject_ext = json.getString("subject_ext");
			String description = json.getString("description");
			int money = json.getInt("amount");
			int type = json.getInt("type");
			alipayListItems.add(new AlipayProduct(id, subject, description, money, type, subject_ext));
		}
		// An empty list becomes null, which AlipayActivity reports as an empty product list.
		if(alipayListItems.size()<=0){
			alipayListItems=null;
		}	
		return alipayListItems;
	}
	
	/**
	 * 获取订单信息及签名
	 * @param domainServer 当前游戏服务器
	 * @param id 商品id
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public AlipayOrderInfo getSign(String domainServer, String id) throws IOException, JSONException {
		String jsonResult = HttpUtils.doGetReturnString(domainServer + "&c=pay&m=get_pay_info&id=" + id);
		return parseGetSign(jsonResult);
	}
	
	private AlipayOrderInfo parseGetSign(String jsonResult) throws JSONException{
		// The server signals that there is no order with a bare -1, which is checked before
		// parsing because it is not a JSON object.
		if("-1".equals(jsonResult.trim())){
			return null;
		}
		
		 JSONObject json = new JSONObject(jsonResult.trim());
		 String orderinfo = json.getString("orderinfo");
		 String sign = json.getString("sign");
		 return new AlipayOrderInfo(orderinfo, sign);
	}
}
