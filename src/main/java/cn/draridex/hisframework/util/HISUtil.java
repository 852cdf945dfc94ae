/*
 * Static helpers that rename map keys and turn an operator ID and password into an MD5 hex string.
 */
package cn.draridex.hisframework.util;

import cn.draridex.hisframework.common.EGSException;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HISUtil {
	public static Map<String, Object> repParms(Map<String, String> reParm, Map<String, Object> Parm)
	throws EGSException {
		// With an empty mapping or a null map, the input is returned as is rather than copied;
		// otherwise a new map is built.
		if (reParm.size() > 0 && Parm != null) {
			HashMap fieldsMap = new HashMap();
			Iterator it = null;
			String field = null;
			it = Parm.keySet().iterator();
			while (it.hasNext()) {
				field = (String) it.next();
				// A mapped key takes its new name and keeps its value; if two keys end up with the
				// same name, the one iterated last wins.
				if (reParm.containsKey(field))
					fieldsMap.put(reParm.get(field), Parm.get(field));
				else {
					fieldsMap.put(field, Parm.get(field));
				}
			}
			return fieldsMap;
		}
		return Parm;
	}

	public static String MD5(String OperID, String PW) throws EGSException {
		String Encrypt = "";
		String plainText = OperID + PW.trim();
		if (PW.length() == 0)
			throw new EGSException().setHelpMessage("密码不能为空");
		try {
			byte[] defaultBytes = plainText.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(defaultBytes);
			byte[] messageDigest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; ++i) {
				// Each digest byte is masked to the range 0 to 255 and written in hex; for
				// example, byte -1 becomes "ff".
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			Encrypt = hexString.toString();
		} catch (Exception e) {
			throw new EGSException().setHelpMessage("密码加密出现异常");
		}
		return Encrypt;
	}
}
