package cn.draridex.framework.comm.iface;

/**
 * Stand-in for the framework's logged-in operator.
 */
public interface IOperator {

	String getOperID();

	String getBAE001();

	String getOperUnitID();

	String getOperType2();
}
