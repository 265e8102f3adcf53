// Stand-in for the maker's mini program login body: wx.login code, encrypted phone data, extra data.
package com.crawler.weixin.weapp.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeappLoginInfo {

	private String code;

	/** getPhoneNumber's encryptedData and iv, sent as phone_data: {encrypted_data, iv} */
	private PhoneData phoneData;

	private String extData;

	@Getter
	@Setter
	public static class PhoneData {

		private String encryptedData;

		private String iv;
	}
}
