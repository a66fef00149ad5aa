/*
 * Wraps a PDDBMaster behind a lazily created singleton and copies each login into
 * SharedPreferences through SPUtils, so account reads fall back to that copy when the database
 * throws or returns nothing. init must succeed before the account methods run, because each of
 * them reaches the database through getmPddbMaster(). login writes the database row and then the
 * SP record, logout and deleteAcc update both stores, and getAcclist and getLoginAcc read the
 * database first and rebuild a bean from the SP keys otherwise.
 */
package com.obvanix.pd.DB;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDDBManager
{
    private Context mContext;
    private String mDbName;
    private PDDBMaster mPddbMaster;

    public static PDDBManager getInstance()
    {
         return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance() call, and class
     * initialization runs only once even across threads.
     */
    private static class SingletonHolder
    {
       private static PDDBManager instance = new PDDBManager();
    }

    /**
     * Context and name are stored before the master is built; mPddbMaster is replaced only when
     * the helper opens, so a failed init leaves the previous master, or null, in place.
     */
    public boolean init(Context context, String dbName)
    {
        mContext = context;
        mDbName = dbName;

        //初始化DB master实例
        PDDBMaster master = new PDDBMaster();
        boolean isSuccess = master.init(context, dbName);
        if (!isSuccess)
            return false;

        setmPddbMaster(master);

        return true;
    }


    public PDDBMaster getmPddbMaster() {
        return mPddbMaster;
    }

    public void setmPddbMaster(PDDBMaster mPddbMaster) {
        this.mPddbMaster = mPddbMaster;
    }

    /**
     * Database failures are caught and reported, but the SP write after the try still runs, so the
     * SP copy can hold a login the database lacks.
     */
    public void login(String acccount, String token, String userID, String type, String accountType)
    {
        try
        {
            PdAccBean bean = new PdAccBean();
            bean.setmAcc(acccount);
            bean.setmToken(token);
            bean.setmState(PDDBMaster.STATE_LOGIN_SUCCESS);
            bean.setmType(type);
            bean.setmUserID(userID);
            Date date = new Date(System.currentTimeMillis());
            long time = date.getTime();
            // Integer division turns milliseconds into whole seconds, e.g. 1700000000123 ms
            // becomes 1700000000.
            long second = time /1000;
            bean.setmTimeStamp(second);

            String beanAccountType = accountType;
            // Only null is replaced by "pd"; an empty string is stored as given.
            if(null == beanAccountType){
                beanAccountType = "pd";
            }
            bean.setAccountType(beanAccountType);

            getmPddbMaster().login(bean);
        }
        catch (Exception e)
        {
            PDLog.e("login 数据库读写失败");
            String errMsg = String.valueOf(e.getMessage());
            // Caps the reported message at 120 characters: a 200-character message sends its first
            // 120, a 40-character one is sent whole.
            int limitLen = errMsg.length() < 120 ? errMsg.length(): 120;
            String log = "uid:" + userID + "|" + errMsg.substring(0, limitLen);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "968", log);
        }

        PDLog.d("登录数据写入sp");
        // The trailing "1" is the SP state, the same value as STATE_LOGIN_SUCCESS.
        SPUtils.setLoginInfoSP(token, acccount, userID, type, accountType, "1");
        PDLog.d("登录数据写入sp成功");
    }

    public List<PdAccBean> getAcclist(int rows)
    {
        List<PdAccBean> accList = new ArrayList<>();
        try
        {
             accList = getmPddbMaster().getAccList(rows);
        }
        catch (Exception e)
        {
            PDLog.e("当前list获取异常");
        }
        // Reached both when the query threw (the list stays the initial empty one) and when it
        // found no rows; the result is then a single bean built from the SP keys, with no
        // timestamp set.
        if (accList.isEmpty())
        {
            PDLog.e("当前list为空");
            accList = new ArrayList<>();
            PdAccBean bean = new PdAccBean();
            bean.setmUserID(SPUtils.getLoginInfoSP("pdsdk_logininfo_userid"));
            bean.setmToken(SPUtils.getLoginInfoSP("pdsdk_logininfo_token"));
            bean.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            bean.setAccountType(SPUtils.getLoginInfoSP("pdsdk_logininfo_accounttype"));
            bean.setmType(SPUtils.getLoginInfoSP("pdsdk_logininfo_token_type"));
            bean.setmState( Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_state")));

            accList.add(bean);
        }
        return accList;
    }

    public void deleteAcc(PdAccBean bean){
        // Removing the whole SP login file as well keeps the SP fallbacks below from returning the
        // deleted account.
        getmPddbMaster().delete(bean);
        //logout
        SPUtils.removeLoginInfoSPFile();
    }

    public void logout(){
         getmPddbMaster().logout();
         // "0" matches PDDBMaster.STATE_LOGOUT, keeping the SP state in step with the database.
         SPUtils.updateLoginInfoSP("pdsdk_logininfo_state","0");
    }

    public PdAccBean getLoginAcc(){
        PdAccBean res = new PdAccBean();
        try
        {
            res = getmPddbMaster().getLoginAcc();

            // An empty user ID counts as no current login, so the most recent login row is tried
            // next.
            if(TextUtils.isEmpty(res.getmUserID())){
                res=  getmPddbMaster().getLastLoginAcc();
            }

        }
        catch (Exception e)
        {
            PDLog.e("获取当前登录信息失败");
            PDLog.e(e.toString());
        }
        // Also reached after an exception, because res then keeps its fresh, empty bean.
        if(TextUtils.isEmpty(res.getmUserID())){
            PDLog.e("从数据库获取数据失败，从sp中获取");
            res = new PdAccBean();
            res.setmUserID(SPUtils.getLoginInfoSP("pdsdk_logininfo_userid"));
            res.setmToken(SPUtils.getLoginInfoSP("pdsdk_logininfo_token"));
            res.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            res.setAccountType(SPUtils.getLoginInfoSP("pdsdk_logininfo_accounttype"));
            res.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            res.setmType(SPUtils.getLoginInfoSP("pdsdk_logininfo_token_type"));
            res.setmState( Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_state")));

            return res;

        }
        return res;
    }

}
