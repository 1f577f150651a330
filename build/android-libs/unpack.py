#!/usr/bin/env python3
"""Unpacks each AAR that Maven copied to target/aar-files into target/aar, and puts its classes.jar
and libs/*.jar (classes and Kotlin module files) into target/classes: this module's class path entry for the app."""
import os, shutil, zipfile

T = os.path.join(os.path.dirname(os.path.abspath(__file__)), "target")
AAR, FILES, OUT = os.path.join(T, "aar"), os.path.join(T, "aar-files"), os.path.join(T, "classes")

shutil.rmtree(AAR, ignore_errors=True)
os.makedirs(OUT, exist_ok=True)
for f in sorted(os.listdir(FILES)):
    base = os.path.join(AAR, f[:-len(".aar")])
    with zipfile.ZipFile(os.path.join(FILES, f)) as z:
        z.extractall(base)
    jars = [os.path.join(base, "classes.jar")]
    if os.path.isdir(os.path.join(base, "libs")):
        jars += [os.path.join(base, "libs", j) for j in os.listdir(os.path.join(base, "libs")) if j.endswith(".jar")]
    for j in filter(os.path.exists, jars):
        with zipfile.ZipFile(j) as z:
            for n in z.namelist():
                if not n.endswith("/") and (not n.startswith("META-INF/") or n.endswith(".kotlin_module")):
                    z.extract(n, OUT)
