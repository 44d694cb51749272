package com.jalrorel.sdk.android;

import java.util.HashMap;

final class PaymentMethodFactory {

	private HashMap methodCache = null;

	private HashMap methodClasses = null;

	private static PaymentMethodFactory instance = null;

	private PaymentMethodFactory() {
		methodCache = new HashMap();
		methodClasses = new HashMap();

		methodClasses.put("CreditCard", CreditCardMethod.class);
		methodClasses.put("CyberCash", CyberCashMethod.class);
		methodClasses.put("PrepaidCard", PrepaidCardItem.class);
		methodClasses.put("MicroPurchase", MicroPurchaseMethod.class);
	}

	static PaymentMethodFactory getInstance() {
		if (instance == null) {
			instance = new PaymentMethodFactory();
		}

		return instance;
	}

	final PaymentMethod getMethod(String methodId) {
		PaymentMethod result = (PaymentMethod) methodCache.get(methodId);

		if (result == null) {
			Class cls = (Class) methodClasses.get(methodId);

			if (cls != null) {
				try {
					result = (PaymentMethod) cls.newInstance();
					result.setMethodId(methodId);
					methodCache.put(methodId, result);
				} catch (IllegalAccessException e) {
					PlasmaLog.logException(e);
				} catch (InstantiationException e) {
					PlasmaLog.logException(e);
				}
			}
		}

		return result;
	}
}
