/*
 * Builds the helper and DAO and turns account actions into DAO calls keyed by the bean's user ID.
 * init must run first, since every other method uses mDao. login inserts new users and updates the
 * state of known ones.
 */
package com.obvanix.pd.DB;

import android.content.Context;

import java.util.List;

public class PDDBMaster  {
    private PDDBHelper mHelper;
    private PDAccDao mDao;
    public static final int STATE_LOGIN_SUCCESS = 1;
    public static final int STATE_LOGOUT = 0;

    public PDDBMaster(){

    }

    public boolean init( Context context, String dbName )
    {
        // The DAO is built on the helper before the helper opens, and the result comes from the
        // helper's init alone.
        mHelper = new PDDBHelper();
        mDao = new PDAccDao(mHelper);
        return mHelper.init(context, dbName);
    }

    public boolean save(PdAccBean bean){
        return mDao.insert(bean);
    }


    public List<PdAccBean> getAccList(int rows){
        return mDao.selectList(rows);
    }

    public void delete(PdAccBean bean){
        mDao.delete(bean);
    }

    public void login(PdAccBean bean){
        // Insert-or-update by user ID: a known user gets STATE_LOGIN_SUCCESS written with the
        // bean's data, and a new user is inserted with the state the caller put in the bean.
        if(mDao.contain(bean.getmUserID())){
            mDao.updateState(STATE_LOGIN_SUCCESS,bean);
        }
        else{
            mDao.insert(bean);
        }
    }

    public void BindSuccess(PdAccBean bean){
        // Unknown user IDs are ignored; nothing is inserted.
        if(mDao.contain(bean.getmUserID())){
            mDao.BindCn(STATE_LOGIN_SUCCESS,bean);
        }
    }



    public void logout(){
        PdAccBean bean = new PdAccBean();
        // A fresh bean with no fields set is passed together with STATE_LOGOUT.
        mDao.updateState(STATE_LOGOUT,bean);
    }

    public PdAccBean getLoginAcc(){
        return mDao.getLoginBean();
    }

    public PdAccBean getLastLoginAcc(){
        PdAccBean bean = new PdAccBean();
        return mDao.getLastLoginBean();
    }

}
