#!/usr/bin/env python3
"""Build step run by Maven in the compile phase, before javac: compiles the Kotlin sources (with the
Java sources beside them) into target/classes with the Kotlin compiler that Maven copied to
target/kotlinc. The AARs' classes are handed to it as their classes.jar files: kotlinc misreads them
from the class folder that it also writes into."""
import glob
import os
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")

sources = [os.path.join(TARGET, "staged-java"), os.path.join(ROOT, "stubs")]
if not any(f.endswith(".kt") for src in sources for _, _, fns in os.walk(src) for f in fns):
    sys.exit(0)
compiler = glob.glob(os.path.join(TARGET, "kotlinc", "*.jar"))
with open(os.path.join(TARGET, "compile-classpath.txt"), encoding="utf-8") as f:
    deps = [p for p in f.read().strip().split(os.pathsep) if p]
aar_jars = sorted(glob.glob(os.path.join(TARGET, "aar", "*", "classes.jar"))
                  + glob.glob(os.path.join(TARGET, "aar", "*", "libs", "*.jar")))
classes = os.path.join(TARGET, "classes")
cmd = ["java", "-Xmx4g", "-cp", os.pathsep.join(compiler), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
       "-no-stdlib", "-no-reflect", "-jvm-target", "17", "-Xno-call-assertions", "-Xno-param-assertions",
       "-nowarn", "-module-name", "yicamera",
       # Android's SDK jar marks these as RecentlyNullable (warnings); the android-all jar as strict.
       "-Xnullability-annotations=@android.annotation:warn",
       "-cp", os.pathsep.join([os.path.join(TARGET, "r-classes")] + aar_jars + deps), "-d", classes] + sources
code = subprocess.run(cmd).returncode
# KOTLINC_KEEP_GOING=1 (a developer's setting, never CI's): report Kotlin errors but let javac run,
# so that the Java files' own errors show too.
sys.exit(0 if os.environ.get("KOTLINC_KEEP_GOING") == "1" else code)
