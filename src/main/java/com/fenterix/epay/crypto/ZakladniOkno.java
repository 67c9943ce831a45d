/*
 * Collects a company name, merchant id, bank, keystore name and password in an AWT window, then
 * generates a 2048-bit RSA key pair and an X.509 certificate and writes them as .cer, .ks, .pfx
 * and .pem files. initMetoda reads gencert.properties for the message bundle locale and the bank
 * list, and builds the form. Pressing the button runs actionPerformed, which clears the shared
 * popis list and calls GenerFile.genKey. genKey fills popis with validation errors or a report of
 * the written files. ChybovyDialog then shows one label per popis entry, so popis must be complete
 * before that dialog is constructed.
 */
package com.fenterix.epay.crypto;

import com.fenterix.fencl.catool.EpayMerchantCertificateGenerator;

import cryptix.jce.provider.CryptixCrypto;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Trida pro generaci certifikatu
 *
 */

class ZakladniOkno extends Frame implements ActionListener {

  private static final long serialVersionUID = 1L;

  Button generujBT;

  Label jmenoLB;
  Label merchantLB;
  Label orgLB;
  Label acquirerLB;
  Label ksNameLB;
  Label ksPswLB;
  Label cerNameLB;

  Label copyrightLB;

  Label pfxOtazkaLB;
  Label pfxNazovLB;

  TextField cnTF;
  TextField midTF;
  TextField oTF;
  TextField ksNameTF;
  TextField ksPswTF;
  TextField cerNameTF;
  TextField pfxNazovTF;

  Checkbox pfxOtazkaCB;

  Choice acquirerCH;

  /**
   * Messages for one generation run. actionPerformed clears it, genKey or the exception handler
   * fills it, and ChybovyDialog reads it once to lay out its rows.
   */
  ArrayList<String> popis = new ArrayList<String>();

  Label serialLB;

  /**
   * Assigned only in initMetoda. Every visible text in the window and both dialogs is looked up
   * through it.
   */
  ResourceBundle bundle;

  /**
   * Disabled field whose text is parsed in genKey as the certificate serial number.
   */
  private TextField serialNumberTF;

  /**
   * Konstruktor okna.
   */
  public ZakladniOkno(String jmeno) {

    try {

      setTitle(jmeno);

      initMetoda();

      setResizable(false);
    }
 catch (Exception ex) {

      ex.printStackTrace();
    }

  }

  /**
   * Inicializace.
   */
  private void initMetoda() {

    Properties p = new Properties();

    InputStream in = null;

    try {

      in = ClassLoader.getSystemResourceAsStream("gencert.properties");
      // getSystemResourceAsStream yields null when the file is not on the classpath, and the
      // resulting NullPointerException from load is reported by the second handler below. That
      // handler also covers a missing "bundle" property, because toLowerCase is called on its
      // value.
      p.load(in);
      String loc = p.getProperty("bundle").toLowerCase();
      try {
        // If no "messages" bundle exists for the configured locale, Czech is tried as a fallback.
        bundle = ResourceBundle.getBundle("messages", new Locale(loc));
      }
   catch (MissingResourceException ex) {
        try {
          bundle = ResourceBundle.getBundle("messages", new Locale("cs"));
        }
     catch (MissingResourceException rex) {
          rex.printStackTrace();
        }
      }
    }
 catch (IOException ex) {
      ex.printStackTrace();
    }
 catch (NullPointerException ex) {
      System.out.println("Neni dostupny zdroj \"gencert.properties\"");
      ex.printStackTrace();
    }
 finally {
      if (in != null) {
        try {
          in.close();
        }
     catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    // vytvoreni grid layout na 9 radku dva prvky v radku

    setLayout(new GridLayout(9, 2));

    // GridLayout fills cells left to right, row by row, so each label must be added just before
    // its field. Every second add lands in the right column, and the nine rows hold exactly the
    // eighteen components added here.
    jmenoLB = new Label(bundle.getString("label.company") + ": ");

    add(jmenoLB);

    jmenoLB.setAlignment(Label.RIGHT);

    cnTF = new TextField(30);

    add(cnTF);

    merchantLB = new Label(bundle.getString("label.merchantId") + ": ");

    add(merchantLB);

    merchantLB.setAlignment(Label.RIGHT);

    midTF = new TextField(30);

    add(midTF);

    serialLB = new Label(bundle.getString("label.certNo") + ": ");
    serialLB.setAlignment(Label.RIGHT);
    add(serialLB);

    serialNumberTF = new TextField(30);
    // The timestamp pattern gives a twelve-digit decimal string, which BigInteger accepts. It is
    // set once when the window is built, so every generation in the same session reuses the same
    // serial.
    serialNumberTF.disable();
    DateFormat df = new SimpleDateFormat("yyyyMMddHHmm"); //$NON-NLS-1$
    serialNumberTF.setText(df.format(new Date()));
    add(serialNumberTF);

    acquirerLB = new Label(bundle.getString("label.bankName") + ": ");

    add(acquirerLB);

    acquirerLB.setAlignment(Label.RIGHT);

    acquirerCH = new Choice();
    add(acquirerCH);

    // This placeholder sits at index 0, and genKey treats index 0 as "no bank selected".
    acquirerCH.add("<-- " + bundle.getString("label.bankSel") + " -->");

    // Acquirer
    String prop = p.getProperty("menu");
    String[] polozky = null;
    if (prop != null) {
      // The "menu" property lists the banks separated by semicolons, so "A;B" adds two entries at
      // indexes 1 and 2. If the property is absent, only the placeholder remains.
      polozky = prop.split(";");

      for (int i = 0; i < polozky.length; i++) {
        acquirerCH.add(polozky[i]);
      }
    }

    ksNameLB = new Label(bundle.getString("label.keystoreName") + ": ");

    add(ksNameLB);

    ksNameLB.setAlignment(Label.RIGHT);

    ksNameTF = new TextField(30);

    add(ksNameTF);

    add(new Label());

    add(new Label(bundle.getString("label.keystoreNote")));

    ksPswLB = new Label(bundle.getString("label.keystorePsw") + ": ");

    add(ksPswLB);

    ksPswLB.setAlignment(Label.RIGHT);

    ksPswTF = new TextField(30);

    // echo char

    ksPswTF.setEchoChar('*');

    add(ksPswTF);

    add(new Label());

    add(new Label(bundle.getString("label.keystorePswNote")));

    copyrightLB = new Label(bundle.getString("label.copyright"));

    add(copyrightLB);

    generujBT = new Button(bundle.getString("label.generate"));

    add(generujBT);

    generujBT.addActionListener(this);

    pack();

    setLocation(100, 100);

    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {

        // Closing the main window ends the whole JVM.
        System.exit(0);

      }

    });

  }

  /**
   * Metoda zachytava akci na tlacidle.
   *
   * @param e
   *            ActionEvent
   */
  public void actionPerformed(ActionEvent e) {

    // Informace o probihajicim vypoctu
    InfoDialog info = new InfoDialog(this, this, false);

    try {

      // Clearing first stops messages from an earlier run from mixing into this run's result.
      popis.clear();

      // The info dialog is non-modal, so show returns at once and genKey runs while the dialog is
      // displayed.
      info.show();

      new GenerFile().genKey();
    }
 catch (Exception ex) {
      // Any exception from genKey becomes a heading, a blank line, the message and one line per
      // stack frame, and each of these is shown as its own label in the result dialog.
      popis.add(bundle.getString("label.generateError") + ": ");
      popis.add("");
      ex.printStackTrace();
      popis.add(ex.getMessage());
      for (int i = 0; i < ex.getStackTrace().length; i++) {
        StackTraceElement el = ex.getStackTrace()[i];
        popis.add("Error: " + el.toString());
      }
    }
 finally {
      // The result dialog is shown on every path: validation errors, success, or an exception. It
      // is modal, so actionPerformed returns only after the dialog closes.
      info.close();
      ChybovyDialog chyba = new ChybovyDialog(this, this, true);

      chyba.show();
    }

  }

  /**
   * Trida pro zaznam z prubehu generovani. Uspech, neuspech.
   */
  static class ChybovyDialog extends Dialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private final ZakladniOkno okno;

    ChybovyDialog(ZakladniOkno okno, Frame vlastnik, boolean modalni) {

      super(vlastnik, okno.bundle.getString("label.result"), modalni);

      this.okno = okno;

      // There is one row per message plus a blank row and a close button, so three messages give a
      // five-row grid.
      setLayout(new GridLayout(okno.popis.size() + 2, 1));

      Iterator<String> iter = okno.popis.iterator();

      while (iter.hasNext()) {

        String item = iter.next();

        add(new Label(item));

      }

      add(new Label());
      Button zavriBT = new Button(okno.bundle.getString("label.close"));
      zavriBT.addActionListener(this);
      add(zavriBT);

      pack();

      setLocation(100, 100);

      addWindowListener(new WindowAdapter() {

        public void windowClosing(WindowEvent e) {

          dispose();

        }

      });

    }

    /**
     * Reakce na tlacitko pro uzavreni dialogu.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  }

  /**
   * Dialog informacniho zobrazeni.
   */
  static class InfoDialog extends Dialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private final ZakladniOkno okno;

    InfoDialog(ZakladniOkno okno, Frame vlastnik, boolean modalni) {
      super(vlastnik, okno.bundle.getString("label.process"), modalni);

      this.okno = okno;

      setLayout(new GridLayout(1, 1));
      // A single large-font label indicates that generation is in progress. The dialog has no
      // button, so the outer class closes it.
      Label l = new Label(okno.bundle.getString("label.generation"));
      Font f = new Font("Serif", Font.PLAIN, 40);
      l.setFont(f);
      add(l);
      pack();
      setLocation(100, 100);
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          dispose();
        }
      });
    }

    /**
     * Metoda uzavira dialog ze tridy.
     */
    private void close() {
      dispose();
    }

    /**
     * Reakce uzivatele na tlacitko.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  }

  /**
   * Trida, kterou se generuje keyStore s certifikatem.
   */
  class GenerFile {

    // definuje algoritmus sestaveni klice

    private static final String ALG = "RSA";

    // delka klice

    private static final int LENGTH = 2048;

    /**
     * Definicni metoda pro generovani keyStore s privatnim klicem a certifikatem s verejnym klicem.
     * @throws Exception 
     */
    public void genKey() throws Exception {
      // kontrola dat
      if (cnTF.getText().trim().length() <= 0) {
        // Each check only appends a message and does not stop, so the user sees every input error
        // at once.
        popis.add(bundle.getString("error.name"));
      }
      if (midTF.getText().trim().length() <= 0) {
        popis.add(bundle.getString("error.merchantId"));
      }
      if (acquirerCH.getSelectedIndex() == 0) {
        popis.add(bundle.getString("error.bank"));
      }
      if (ksNameTF.getText().trim().length() <= 0) {
        popis.add(bundle.getString("error.keystoreName"));
      }
      // After trimming, the password must be one to seven characters long, so "secret12" (eight
      // characters) is rejected.
      if (ksPswTF.getText().trim().length() <= 0 || ksPswTF.getText().trim().length() > 7) {
        popis.add(bundle.getString("error.keystorePsw"));
      }
      
      BigInteger serial = null;
      try {
        // serial stays null if parsing fails. The early return below then ensures it is never used
        // unset.
        serial = new BigInteger(serialNumberTF.getText().trim());
      }
      catch (NumberFormatException e) {
        popis.add(bundle.getString("error.certNo") + " " + serialNumberTF.getText());
      }
      // Pokud jsou chyby ve vyplnenych datech, neprovadi se generovani klicu
      if (!popis.isEmpty()) {
        // Returning with messages in popis makes the finally block in actionPerformed show them as
        // errors, and no files are written.
        return;
      }

      // instancovani generatoru klicu

      KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALG);

      // inicalizace zadanou hodnotou bitu a generovani nahodou

      keyGen.initialize(LENGTH, new SecureRandom());

      // vygenerovani

      KeyPair keyPair = keyGen.generateKeyPair();

      // ulozeni do promennych

      PrivateKey priv = keyPair.getPrivate();
      PublicKey pub = keyPair.getPublic();

      // vytazeni cryptiks providera, jeho vlozeni

      Provider cryptixProvider = new CryptixCrypto();

      // pozice providera

      Security.insertProviderAt(cryptixProvider, 6);
 
      // vytvoreni certifikatu s verejnym klicem

      EpayMerchantCertificateGenerator cg = new EpayMerchantCertificateGenerator();

      // Definice CN Jmeno:MerchantId:Acquirer
      String cn = cnTF.getText().trim().replaceAll(",", "") + ":" + midTF.getText().trim() + ":" + acquirerCH.getSelectedItem().trim();
      // Commas are removed from the company name because commas separate the parts of this subject
      // string. For example, "Foo, s.r.o." with merchant id 123 and bank X gives the CN "Foo
      // s.r.o.:123:X".
      String subject = "C=CZ, O=GPE, OU=GP webpay, CN=" + cn;
      
      // Vygenerovani certifikatu s verejnym klicem
      
      X509Certificate cert = cg.issueCertificate(pub, priv, subject, serial);

      // Ulozeni do FileOutputStream certifikatu

      FileOutputStream fos = new FileOutputStream(ksNameTF.getText().trim() + ".cer"); //$NON-NLS-1$

      try {
        // The DER encoding of the certificate is written as the .cer file.
        fos.write(cert.getEncoded());

        fos.flush();
      }
      finally {
        fos.close();
      }

      // ulozeni certifikatu a soukromeho klice do keystore

      // heslo zaroven do keystora

      String ksPass = ksPswTF.getText().trim();

      KeyStore ks = KeyStore.getInstance("JKS");

      // Loading from a null stream creates an empty keystore, which is needed before setKeyEntry.
      ks.load(null, ksPass.toCharArray());

      // vytovreni chainu z certifikatu

      Certificate[] chain = new Certificate[1];

      // The chain holds only the newly issued certificate.
      chain[0] = cert;

      // ulozeni privatniho klice s hesem a s chainem certifikatu

      ks.setKeyEntry("PayMuzo", priv, ksPass.toCharArray(), chain); //$NON-NLS-1$

      // otevreni streamu pro zapsani do soubor

      fos = new FileOutputStream(ksNameTF.getText().trim() + ".ks"); //$NON-NLS-1$

      try {
        // The keystore is stored under the same password as the key entry. loadJKS depends on this
        // because it passes one password both to load and to getKey.
        ks.store(fos, ksPass.toCharArray());

        fos.flush();
      }
      finally {
        fos.close();
      }

      // navratove kody konverze do pkcs12 a pem

      int rc = 0;
      // rc first holds the loadJKS result and is replaced by the savePKCS12 result only when
      // loading succeeds. rcp reports the PEM as not written unless savePEM runs. savePEM reads
      // the .pfx file just written, so it must come after savePKCS12.
      int rcp = 1;

      // instatance konverze klicu do pkcs

      ConvertKeystore convertToPkcs12 = new ConvertKeystore();

      // nastaveni certifikatu do keystore

      rc = convertToPkcs12.loadJKS(ksNameTF.getText().trim() + ".ks", ksPass.toCharArray(), "PayMuzo"); //$NON-NLS-1$

      // je uspesne?

      if (rc == 0) {

        // ulozeni do pkcs souboru

        rc =
 convertToPkcs12.savePKCS12(ksNameTF.getText().trim()
         + ".pfx");
        // ulozeni do pem souboru
        rcp = convertToPkcs12.savePEM(ksNameTF.getText().trim() + ".pfx", ksNameTF.getText().trim() + ".pem");
      }

      // nastaveni logu

      popis.add(bundle.getString("label.ok") + ": ");

      // The report lines are added whenever the .ks and .cer files were written, even if the
      // PKCS12 or PEM steps failed. An exception thrown by savePKCS12 or loadJKS skips these lines
      // and reaches the handler in actionPerformed instead.
      popis.add("   " + bundle.getString("label.fileKaystore") + ": " + ksNameTF.getText().trim() + ".ks");
      popis.add("   " + bundle.getString("label.fileCert") + ": " + ksNameTF.getText().trim() + ".cer");
      popis.add("   " + bundle.getString("label.certSubject") + ": " + cert.getSubjectDN().toString().trim());
      popis.add("   " + bundle.getString("label.certSerial") + ": " + serial);
      
      // The SHA-1 fingerprint lets the certificate be checked against what the bank receives.
      popis.add("   " + bundle.getString("label.certSHA") + ": " + EpayMerchantCertificateGenerator.getSHA1Fingerprint(cert));
      
      // savePKCS12 either returns 0 or throws, so rc is 1 only when loadJKS reported a missing key
      // or chain.
      if (rc == 0) {
        popis.add("   " + bundle.getString("label.PKCS12"));
      }
   else if (rc == 1) {
        popis.add("   " + bundle.getString("error.PKCS12"));
      }

      // rcp stays 1 when loadJKS failed, and savePEM itself returns 1 after printing any exception
      // it catches.
      if (rcp == 0) {
        popis.add("   " + bundle.getString("label.PEM"));
      }
   else if (rcp == 1) {
        popis.add("   " + bundle.getString("error.PEM"));
      }
    }
  }
}
