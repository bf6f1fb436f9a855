/*
 * Suite that runs GameCenterTest as one group.
 */
package com.norlerio;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses(GameCenterTest.class)
public class NativeGame {
}
