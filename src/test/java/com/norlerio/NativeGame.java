package com.norlerio;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The example: every job's runs against the server stand-in, each reply printed. */
@RunWith(Suite.class)
@Suite.SuiteClasses(GameCenterTest.class)
public class NativeGame {
}
