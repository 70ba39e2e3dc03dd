// Stand-in for Umeng update (com.umeng.update): details of a newer version; this store never has one.
package com.umeng.update;

public class UpdateResponse {
}
