/*
 * Checks a privilege of the signed-in user by counting the rows of cyto_user_privileges that pair
 * the workspace's USER_ID with it.
 */
package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The privileges of the signed-in user, as the database grants them.
 */
public class UserPrivilegesUtil {

    public static boolean isCurrentUserHasPrvlg(String privilege) {
        Integer count = NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select count(*) from cyto_user_privileges where username = ? and privilege = ?", Integer.class,
                WorkSpace.getInstance().get(CytoWorkspaceKeys.USER_ID), privilege);
        // A count(*) query always returns one row, so one or more matching grants give true.
        return count > 0;
    }
}
