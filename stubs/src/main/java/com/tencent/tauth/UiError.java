/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the error IUiListener.onError is given (never raised here). */
package com.tencent.tauth;

public class UiError {
}
