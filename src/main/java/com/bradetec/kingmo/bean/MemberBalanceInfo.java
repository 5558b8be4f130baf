/*
 * Wraps a single Accounts object from the membercard package; it stays null until filled.
 */
package com.bradetec.kingmo.bean;

import com.bradetec.kingmo.bean.membercard.Accounts;

public class MemberBalanceInfo {

    private Accounts accounts;

    public Accounts getAccounts() {
        return accounts;
    }
}
