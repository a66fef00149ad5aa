/*
 * Contract with doStartGame, which receives a PDPayUserInfo when the game starts, and doPayOoap,
 * which takes its order details in a Bundle.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.utils.config.PDPayUserInfo;

public interface PDPayOOAPInterface {
     void doStartGame(Activity ac, PDPayUserInfo config);

     /**
      *  OOAP下订单逻辑
     */
     void doPayOoap(Activity ac,Bundle config);
}
