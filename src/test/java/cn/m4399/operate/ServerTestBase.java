package cn.m4399.operate;

import org.junit.After;
import org.junit.Before;

/** Each test starts with the stub server up, and ends by releasing what init built. */
public abstract class ServerTestBase {
	@Before
	public void startServer() throws Exception {
		StubServer.up();
	}

	@After
	public void release() throws Exception {
		OperateCenter.getInstance().destroy();
		StubServer.up();
	}
}
