package com.renronor.winmo;

/**
 * The client that IDSUpdater starts from IDSWinMo.jar: creating it opens the Tester window.
 */
public class IDSWinMo extends test.Tester {
}
