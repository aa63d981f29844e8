/*
 * Searches a Cocos2d-x library entry in the background for a version string and writes it into the
 * hidden row made by InfoFromApk. onMatch vets each candidate the search passes in and stores the
 * first one that looks like a version. onPostExecute closes the entry and, if a version was found,
 * shows the row and asks for a list refresh.
 */
package com.rentaria.sec01.apkanalysis;

import com.rentaria.sec01.R;
import com.rentaria.sec01.apk.IFileEntry;
import com.rentaria.sec01.data.RefreshManager;
import com.rentaria.sec01.data.SearchInStreamTask;
import com.rentaria.sec01.item.DetailValueItem;

import java.io.IOException;

class SearchCocos2dInfoTask extends SearchInStreamTask {
    DetailValueItem targetItem ;
    public String result = null;
    IFileEntry file;

    public SearchCocos2dInfoTask(IFileEntry file, DetailValueItem targetItem) throws IOException {
        super(file.getInputStream(), new byte[ 512 * 1024 ], "cocos2d-", (byte) 0x0, 32);
        this.file = file;
        this.targetItem = targetItem;
    }

    @Override
    protected boolean onMatch(byte[] result, int resultLength, boolean ended) {
        // analyze bytes
        boolean abort = false;

        int numNumbers = 0;
        int numDots = 0;

        // A candidate needs only printable ASCII, at least one dot and two digits; an empty one
        // fails the dot test.
        for(int i =0 ; i< resultLength; i++){
            byte b = result[i];
            if(b < 32 || b>126) {
                // not printable: not a version string, keep searching
                return false;
            }

            if( b == '.' ) numDots ++;
            else if (b >= '0' && b <= '9') numNumbers++;
        }

        if(numDots != 0 && numNumbers >= 2){
            String v = processVersion(new String(result, 0, resultLength));
            if(!v.isEmpty()){
                this.result = v;
                // True is returned only after a version is stored; processVersion can still reject
                // a candidate that passes the byte checks.
                abort = true;
            }
        }

        return abort;
    }

    /**
     * Lowercases, rejects anything containing cocos, cuts at the first slash past index 0, then
     * strips leading x and - characters: x-3.10 gives -3.10, then 3.10, and 3.13.1/linux gives
     * 3.13.1.
     */
    static String processVersion(String v){
        String vv = v.toLowerCase();
        if(vv.contains("cocos")) vv = "" ;
        else{
            int i = vv.indexOf('/');
            if( i > 0 ) vv = vv.substring( 0, i);
            vv = vv.trim();

            while (!vv.isEmpty() && (vv.charAt(0) == 'x' || vv.charAt(0) == '-')) {
                vv = vv.substring(1).trim() ;
            }
        }

        return vv ;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a version, the row stays hidden.
        if(result != null && ! result.isEmpty()){
            targetItem.setAsGone = false ;
            targetItem.setImageResource(R.drawable.ic_cocos2d_x);
            targetItem.setValues("Cocos2D-x", result, R.drawable.ic_open_in_browser,  "http://www.cocos2d-x.org/");
            RefreshManager.getInstance().fireDataSetChanged();
        }
    }
}
