/*
 * Loads the menu of functions for the signed-in user's role. It asks EShopDBHelper.LoadData for
 * the RoleTree response, passing the force flag and company id, and turns its Data text into
 * FunTreeMenu items.
 */
package com.share.idianhuibusiness.adh.services;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.helper.EShopDBHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.model.FunTreeMenu;

import java.util.ArrayList;

public class FunTreeSvc {

    public static ArrayList<FunTreeMenu> GetFunTrees(MyApplication appContext, Boolean force,String companyId) {
        // A new helper is created on each call and closed in the finally block on every return
        // path.
        EShopDBHelper<ArrayList<FunTreeMenu>> dbHelper = new EShopDBHelper<ArrayList<FunTreeMenu>>(appContext);
        ArrayList<FunTreeMenu> lstObj = new ArrayList<FunTreeMenu>();

        try {
            String url = "https://api.storefront.example/api/shop/User/RoleTree";
            APIResult<ArrayList<FunTreeMenu>> result = dbHelper.LoadData(appContext,url, force,companyId);

            // Without menu data only the logout entry is offered
            if (result.getJsonData() == null || result.getJsonData().length() <= 0) {
                // A single fallback item built from the name and funName constants declared below
                // the method.
                FunTreeMenu notResult = new FunTreeMenu();
                notResult.setName(name);
                notResult.setFunName(funName);
                lstObj.add(notResult);
                return lstObj;
            }
            // The result of parseList is returned as it is, with no fallback entry added.
            lstObj = FunTreeMenu.parseList(result.getJsonData());
            return lstObj;
        } finally {
            dbHelper.close();
        }

    }

    private final static String name = "注销";
    private final static String funName = "cancel";
}
