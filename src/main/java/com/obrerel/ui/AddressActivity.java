package com.obrerel.ui;

import com.obrerel.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the address screens: the provinces, their cities, the cities' districts and the
 * districts' postcodes, read from res/raw/address_data.json, and the current choice.
 */
public class AddressActivity extends ChildActivity {
	protected String[] provinceNames;
	/** province -> its cities */
	protected Map<String, String[]> citiesMap = new HashMap<String, String[]>();
	/** city -> its districts */
	protected Map<String, String[]> districtsMap = new HashMap<String, String[]>();
	/** district -> its postcode */
	protected Map<String, String> zipcodesMap = new HashMap<String, String>();
	protected String currentProvinceName, currentCityName, currentDistrictName, currentZipCode;

	/** Fills the names and maps; the current choice becomes the first district of the first city. */
	protected void initProvinceData() {
		try {
			InputStream in = getResources().openRawResource(R.raw.address_data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			provinceNames = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				provinceNames[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray areas = city.getJSONArray("area");
					String[] areaNames = new String[areas.length()];
					for (int k = 0; k < areas.length(); k++) {
						areaNames[k] = areas.getJSONObject(k).getString("name");
						zipcodesMap.put(areaNames[k], areas.getJSONObject(k).getString("zipcode"));
					}
					districtsMap.put(cityNames[j], areaNames);
				}
				citiesMap.put(provinceNames[i], cityNames);
			}
			currentProvinceName = provinceNames[0];
			currentCityName = citiesMap.get(currentProvinceName)[0];
			currentDistrictName = districtsMap.get(currentCityName)[0];
			currentZipCode = zipcodesMap.get(currentDistrictName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
