package cn.draridex.framework.web.his;

import java.util.HashMap;

/**
 * Stand-in for the framework's HIS initializer interface: the host calls init() once at start on
 * the initializer that the processor's hisInit() returns.
 */
public interface IHisInitializer {

	HashMap getFMMap();

	void init();
}
