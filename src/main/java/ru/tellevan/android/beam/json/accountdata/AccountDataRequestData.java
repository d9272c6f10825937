package ru.tellevan.android.beam.json.accountdata;

/**
 * Пакет данных для запроса данных аккаунта
 *
 */
public class AccountDataRequestData {
	
	private final String phoneNoPlus;
	
	private final String code;
	
	private final String jsonUrl;
	private final int productId;
	
	/**
	 * Класс пакета данных для запроса данных аккаунта
	 * @param phoneNoPlus номер телефона
	 * @param code код
	 * @param jsonUrl url для отправки запроса
	 * @param productId идентификатор продукта
	 */
	
	public AccountDataRequestData(String phoneNoPlus, String code, String jsonUrl, int productId) {
		this.phoneNoPlus = phoneNoPlus;
		this.code = code;
		this.jsonUrl = jsonUrl;
		this.productId = productId;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}

	public String getCode() {
		return code;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public int getProductId() {
		return productId;
	}
	
}
