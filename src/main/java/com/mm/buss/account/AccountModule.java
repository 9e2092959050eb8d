/*
 * Process-wide entry point for changing a user's password: modifyPW starts a ModifyPasswordTask,
 * and the result code later reaches the registered AccountCallBack.
 */
package com.mm.buss.account;

import com.mm.db.Device;

/**
 * 账号管理模块
 */
public class AccountModule {
    private static AccountModule mManager;
    private AccountCallBack mCallBack = null;

    public synchronized static AccountModule instance() {
        if (mManager == null)
            mManager = new AccountModule();
        return mManager;
    }

    public void setCallback(AccountCallBack callBack){
        this.mCallBack = callBack;
    }
    public interface AccountCallBack{
        void onModifyPW(int errorCode);
    }


    /**
     * 修改用户密码
     * @param loginDevice 登录设备信息
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void modifyPW(Device loginDevice, String oldPassword, String newPassword)
    {
        // The task copies mCallBack at this point, so a setCallback made after this call does not
        // redirect this task's result.
        new ModifyPasswordTask(loginDevice,oldPassword,newPassword,mCallBack).execute();
    }
}
