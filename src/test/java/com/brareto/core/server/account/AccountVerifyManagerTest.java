package com.brareto.core.server.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.brareto.core.utils.EncryptUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.TimeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountVerifyManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final File virtualCodeFile = new File("/sdcard/Android/." + EncryptUtil.md5("bgconfig"));

    @After
    public void removeSdcardFiles() {
        virtualCodeFile.delete();
    }

    @Test
    public void virtualCodeIsSavedAndFoundAgain() {
        assertEquals("", AccountVerifyManager.getVirtualCode(context));
        AccountVerifyManager.saveVirtualCode(context, "vc-1");
        assertEquals("vc-1", AccountVerifyManager.getVirtualCode(context));
    }

    @Test
    public void registerTimesCountTodaysRegistrations() {
        AccountVerifyManager.saveRegisterTimes(context, "vc-1");
        AccountVerifyManager.saveRegisterTimes(context, "vc-1");
        assertEquals(2, AccountVerifyManager.getCurrentRegisterTimes(context));
        assertEquals(TimeUtil.nowDay() + "2", AccountVerifyManager.getLastRegisterStr(context));
    }

    @Test
    public void loginAccountsKeepTodaysAccounts() {
        AccountVerifyManager.saveLoginAccount(context, "a");
        AccountVerifyManager.saveLoginAccount(context, "b");
        AccountVerifyManager.saveLoginAccount(context, "a");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), AccountVerifyManager.getLastLoginAcount(context));
        assertTrue(AccountVerifyManager.getLastLoginStr(context).endsWith("=" + TimeUtil.nowDay()));
    }

    @Test
    public void verifyPassFlagIsProcessWide() {
        AccountVerifyManager.setVerifyPass(true);
        assertTrue(AccountVerifyManager.isVerifyPass());
        AccountVerifyManager.setVerifyPass(false);
        assertFalse(AccountVerifyManager.isVerifyPass());
    }

    @Test
    public void recordsFromAnotherDayCountNothing() {
        PreferenceUtil.putString(context, AccountVerifyManager.REGISTER_KEY, "2000-01-015");
        PreferenceUtil.putString(context, AccountVerifyManager.LOGIN_KEY, "x=y=2000-01-01");
        assertEquals(0, AccountVerifyManager.getCurrentRegisterTimes(context));
        assertTrue(AccountVerifyManager.getLastLoginAcount(context).isEmpty());

        AccountVerifyManager.saveRegisterTimes(context, "vc-1");
        AccountVerifyManager.saveLoginAccount(context, "a");
        assertEquals(1, AccountVerifyManager.getCurrentRegisterTimes(context));
        assertEquals("a=" + TimeUtil.nowDay(), AccountVerifyManager.getLastLoginStr(context));
    }

    @Test
    public void settingsCopyIsFoundWhenGrantedAndPrefCopyComesFirst() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putString(context.getContentResolver(), "sdk_virtual_code_key_", "from-settings");
        Settings.System.putString(context.getContentResolver(),
                AccountVerifyManager.REGISTER_KEY + context.getPackageName(), TimeUtil.nowDay() + "4");
        assertEquals("from-settings", AccountVerifyManager.getVirtualCode(context));
        assertEquals(4, AccountVerifyManager.getCurrentRegisterTimes(context));

        AccountVerifyManager.saveVirtualCode(context, "saved");
        Settings.System.putString(context.getContentResolver(), "sdk_virtual_code_key_", "newer-in-settings");
        assertEquals("saved", AccountVerifyManager.getVirtualCode(context));
    }

    @Test
    public void sdcardCopyIsFoundWhenStorageIsGranted() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountVerifyManager.saveVirtualCode(context, "on-sdcard");
        PreferenceUtil.putString(context, "sdk_virtual_code_key_", "");
        assertEquals("on-sdcard", AccountVerifyManager.getVirtualCode(context));
    }
}
