// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer.builder;

/** Only the type: the app's detail activities return no option builder. */
public class GSYVideoOptionBuilder {
}
