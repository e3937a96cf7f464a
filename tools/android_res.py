#!/usr/bin/env python3
"""Build step for the Android parts Maven does not handle (called by pom.xml in generate-sources).

- unzips each AAR's classes.jar and libs/*.jar into one class folder (main and test AARs apart);
- copies each AAR's res/ with the rewrites aapt 10 needs, and its assets/;
- runs Debian's aapt: R.java for the app and every library package, and the resources apk;
- writes the test_config.properties that Robolectric reads.
Usage: android_res.py <basedir>
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
app_res = os.path.join(base, "src/main/res")
framework = "/usr/share/android-framework-res/framework-res.apk"
stamp = os.path.join(target, "android_res.stamp")


def newest(paths):
    times = [os.path.getmtime(p) for p in paths if os.path.exists(p)]
    for p in paths:
        if os.path.isdir(p):
            for root, _, files in os.walk(p):
                times += [os.path.getmtime(os.path.join(root, f)) for f in files]
            times.append(os.path.getmtime(p))
    return max(times) if times else 0


def unzip_classes(aars, out, drop_modules):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                        for entry in jar.namelist():
                            # kotlinc 1.7 cannot read the newer .kotlin_module files of androidx.test
                            if drop_modules and entry.endswith(".kotlin_module"):
                                continue
                            if not entry.endswith("/"):
                                jar.extract(entry, out)


def rewrite(path, text):
    if "/values" in path:
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    else:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(aars, out):
    shutil.rmtree(out, ignore_errors=True)
    dirs, packages = [], []
    for i, aar in enumerate(aars):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res and "AndroidManifest.xml" in names:
                m = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml"))
                if m:
                    packages.append(m.group(1).decode())
            if not res:
                continue
            root = os.path.join(out, "%03d" % i)
            for n in res:
                dest = os.path.join(root, n)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml"):
                    data = rewrite(n, data.decode("utf-8")).encode("utf-8")
                with open(dest, "wb") as f:
                    f.write(data)
            dirs.append(os.path.join(root, "res"))
    return dirs, sorted(set(packages))


def copy_assets(aars, out):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, "assets"))
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith("assets/") and not n.endswith("/"):
                    z.extract(n, out)
    return os.path.join(out, "assets")


def main():
    aars = sorted(glob.glob(os.path.join(target, "aars/*.aar")))
    test_aars = sorted(glob.glob(os.path.join(target, "test-aars/*.aar")))
    inputs = aars + test_aars + [manifest, app_res, os.path.abspath(__file__)]
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest(inputs):
        return
    unzip_classes(aars, os.path.join(target, "aar-classes"), False)
    unzip_classes(test_aars, os.path.join(target, "test-aar-classes"), True)
    res_dirs, packages = copy_res(aars, os.path.join(target, "aar-res"))
    gen = os.path.join(target, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    # Library assets (such as libphonenumber's metadata) go into the apk that Robolectric reads.
    cmd += ["-A", copy_assets(aars, os.path.join(target, "aar-assets"))]
    cmd += ["-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    extra = [p for p in packages if p != "com.ralroto.ralroto"]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=com.ralroto.ralroto\n")
    with open(stamp, "w") as f:
        f.write("ok\n")


main()
