#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the Android libraries (AARs) on the class path
and links the app's resources with theirs.

- unpacks every AAR that maven-dependency-plugin copied to target/aar and extracts its classes.jar
  and libs/*.jar into target/classes;
- runs Debian's aapt over src/main/res and every AAR's res/ against the framework-res.apk, which
  writes R.java for the app and for each library package, and target/resources.ap_;
- writes Robolectric's test_config.properties so tests run against that manifest and resource package.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
AAR_DIR = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.dorrorio.app'


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith('/') or re.match(r'META-INF/([^/]+\.(SF|RSA|DSA)|MANIFEST\.MF)$', name):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with jar.open(name) as src, open(out, 'wb') as dst:
                dst.write(src.read())


def fix_resources(res_dir):
    """aapt v1 rejects a few forms newer AARs use; rewrite the unpacked copies."""
    for path in glob.glob(os.path.join(res_dir, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def unpack_aars():
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(AAR_DIR, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(AAR_DIR, name)
        stamp = os.path.join(dest, '.unpacked')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
                if os.path.exists(jar):
                    extract_jar(jar, CLASSES)
            if os.path.isdir(os.path.join(dest, 'res')):
                fix_resources(os.path.join(dest, 'res'))
            open(stamp, 'w').close()
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if m and m.group(1) != APP_PACKAGE:
                packages.append(m.group(1))
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    return packages, res_dirs


def link(packages, res_dirs):
    os.makedirs(R_DIR, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-J', R_DIR, '-M', MANIFEST, '-I', FRAMEWORK,
           '-F', os.path.join(TARGET, 'resources.ap_'), '--auto-add-overlay']
    if os.path.isdir(APP_RES):
        cmd += ['-S', APP_RES]
    for res in res_dirs:
        cmd += ['-S', res]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)


def build_config():
    """BuildConfig of this build's variant, as Android's build writes it: a development (debug) build."""
    manifest = open(MANIFEST, encoding='utf-8').read()
    code = re.search(r'android:versionCode="([^"]+)"', manifest).group(1)
    name = re.search(r'android:versionName="([^"]+)"', manifest).group(1)
    path = os.path.join(R_DIR, *APP_PACKAGE.split('.'), 'BuildConfig.java')
    with open(path, 'w') as f:
        f.write('package %s;\n\npublic final class BuildConfig {\n'
                '  public static final boolean DEBUG = true;\n'
                '  public static final String APPLICATION_ID = "%s";\n'
                '  public static final String BUILD_TYPE = "debug";\n'
                '  public static final int VERSION_CODE = %s;\n'
                '  public static final String VERSION_NAME = "%s";\n}\n' % (APP_PACKAGE, APP_PACKAGE, code, name))


def test_config():
    path = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def main():
    # The filtered copy of src/main/java is made after this step; start it afresh so that no
    # file the excludes list leaves out lingers from an earlier build.
    shutil.rmtree(os.path.join(TARGET, 'compiled-sources'), ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    packages, res_dirs = unpack_aars()
    link(packages, res_dirs)
    build_config()
    test_config()


if __name__ == '__main__':
    sys.exit(main())
