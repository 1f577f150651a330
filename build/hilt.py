#!/usr/bin/env python3
"""Run after kapt (process-sources). Hilt's processors write their own MyApplication_HiltComponents
beside Hilt_MyApplication, its injector and the Dagger component built from it; the committed
MyApplication_HiltComponents.java (kept out of kapt's input, whose Filer would refuse to write it
again) takes its place in the compiled sources."""
import os, shutil

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
NAME = "cn/pelmeno/app/MyApplication_HiltComponents.java"
generated = os.path.join(ROOT, "target/generated-sources/kapt/compile", NAME)
if os.path.exists(generated):
    os.remove(generated)
shutil.copy(os.path.join(ROOT, "src/main/java", NAME), os.path.join(ROOT, "target/src", NAME))
