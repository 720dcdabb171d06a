// Runs in generate-sources (gmavenplus). Maven puts no AAR on a class path, so this:
// - unpacks each resolved AAR: its classes.jar and libs/*.jar go into target/classes (test-scope
//   AARs into target/test-classes), Java 7 class files relabelled as Java 6 (no stackmap frames);
// - collects each AAR's res/ (rewriting what Debian's aapt 1 rejects) and its package;
// - runs aapt once over the app's and the AARs' resources, making R for every package;
// - writes Robolectric's test_config.properties, naming the manifest and the resource package.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def target = new File(project.build.directory)
def classesDir = new File(project.build.outputDirectory)
def testClassesDir = new File(project.build.testOutputDirectory)
def aarDir = new File(target, 'aar')
def genDir = new File(target, 'generated-sources/r')
def basedir = project.basedir
// These packages' R classes are in src/main/java already.
def ownR = ['androidx.cardview', 'androidx.lifecycle.runtime', 'androidx.lifecycle.viewmodel.savedstate']

def relabel = { byte[] b ->
    if (b.length > 8 && (b[0] & 0xff) == 0xCA && (b[1] & 0xff) == 0xFE && b[7] == 51) b[7] = 50
    b
}
def extractJar = { InputStream input, File dest ->
    def zin = new ZipInputStream(input)
    ZipEntry e
    while ((e = zin.nextEntry) != null) {
        if (e.directory || !e.name.endsWith('.class') || e.name.startsWith('META-INF/')) continue
        def out = new File(dest, e.name)
        out.parentFile.mkdirs()
        out.bytes = relabel(zin.readAllBytes())
    }
}

def resDirs = []
def packages = []
aarDir.deleteDir()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dest = a.scope == 'test' ? testClassesDir : classesDir
    def unpacked = new File(aarDir, "${a.groupId}_${a.artifactId}")
    unpacked.mkdirs()
    def zip = new ZipFile(a.file)
    zip.entries().each { ZipEntry e ->
        if (e.directory) return
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            zip.getInputStream(e).withCloseable { extractJar(it, dest) }
        } else if (e.name.startsWith('res/') || e.name == 'AndroidManifest.xml') {
            def out = new File(unpacked, e.name)
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { out.bytes = it.readAllBytes() }
        }
    }
    zip.close()
    if (a.scope == 'test') return
    def manifest = new File(unpacked, 'AndroidManifest.xml')
    def m = manifest.exists() ? manifest.text =~ /package="([^"]+)"/ : null
    def pkg = m != null && m.find() ? m.group(1) : ''
    def res = new File(unpacked, 'res')
    if (!res.exists()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
            fixed = fixed.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        } else {
            fixed = fixed.replaceAll(/"@id\//, '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
    resDirs << res
    if (pkg && !ownR.contains(pkg) && !packages.contains(pkg) && pkg != 'com.example.tjhd') packages << pkg
}

genDir.deleteDir()
genDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(basedir, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-S', new File(basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(basedir, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['-J', genDir.path, '-F', apk.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(new StringBuilder(), err)
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(genDir.path)

def config = new File(testClassesDir, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(basedir, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${apk.path}\n" +
        "android_custom_package=com.example.tjhd\n"
