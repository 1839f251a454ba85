/*
 * Exercises the GuvenliMobilCihazBilgiServisi calls against the EkapSunucu server that setUp
 * starts, and checks each answer against counts and fields worked out from stubs/ekap/veri.json.
 * setUp picks the first user and that user's first organisation from the JSON and writes them into
 * a SessionManager session, as the login screen does, and every service call is handed that
 * session. Each test first filters the JSON lists with liste and bul to get its expected values,
 * then calls the service and compares. Several tests change server state (devices, watched
 * tenders, sent keys, signed downloads), so the assertions inside them rely on the order of their
 * calls.
 */
package com.zentanix.androidekap;

import android.content.Context;

import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.ImzalanacakDosya;
import com.zentanix.androidekap.dto.ImzaliIhale;
import com.zentanix.androidekap.dto.MobilAjandaIcerik;
import com.zentanix.androidekap.dto.MobilBildirim;
import com.zentanix.androidekap.dto.MobilKullaniciOrganizasyon;
import com.zentanix.androidekap.dto.ParmakIzi;
import com.zentanix.androidekap.dto.RSSFeedBilgi;
import com.zentanix.androidekap.dto.TebligatMobil;
import com.zentanix.androidekap.dto.TebligatlarMobil;
import com.zentanix.androidekap.dto.TutanakBilgileriVeSonuc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import ekapstub.EkapSunucu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GuvenliMobilCihazBilgiServisi against the EKAP stand-in, with the session the login screen creates; expected values come from stubs/ekap/veri.json. */
@RunWith(RobolectricTestRunner.class)
public class GuvenliMobilCihazBilgiServisiTest {
    private final GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built again in setUp before every test, so a test that swaps the login
     * (girisVeOrganizasyonlar) does not affect the next one.
     */
    private SessionManager oturum;
    /**
     * veri is the whole parsed data file; kullanici and organizasyon are the chosen user's and
     * organisation's records, and tc and org below are their ids.
     */
    private JSONObject veri, kullanici, organizasyon;
    private String tc, org;

    @Before
    public void setUp() throws Exception {
        EkapSunucu.baslat();
        // The raw text goes through Ortam.kaydir before parsing, so every expected value is read
        // from the rewritten text, in the same form the service answers are compared with.
        veri = new JSONObject(Ortam.kaydir(new String(Files.readAllBytes(Paths.get("stubs/ekap/veri.json")), StandardCharsets.UTF_8)));
        kullanici = liste("Kullanicilar").get(0);
        tc = kullanici.getString("Tc");
        // The user's first organisation id becomes the organisation of the session and of every
        // bilgi() request.
        org = kullanici.getJSONArray("Organizasyonlar").getString(0);
        organizasyon = bul("Organizasyonlar", "OrganizasyonID", org);
        oturum = new SessionManager(context);
        // The third argument is left empty; LoginSessionUpdate then adds the chosen organisation's
        // name and title, with its last argument also empty.
        oturum.createLoginSession(tc, kullanici.getString("Sifre"), "");
        oturum.LoginSessionUpdate(org, organizasyon.getString("OrganizasyonAdi"), organizasyon.getString("Unvan"), "");
    }

    @Test
    public void girisVeOrganizasyonlar() throws Exception {
        // Login with the session's password must return the user's first name.
        assertEquals(kullanici.getString("Ad"), servis.Login(tc, oturum).getAd());
        MobilKullaniciOrganizasyon[] orglar = servis.KullaniciOrganizasyonlariGetir(tc, oturum);
        // One answer per id in the user's Organizasyonlar array, and each is matched back to its
        // record by id.
        assertEquals(kullanici.getJSONArray("Organizasyonlar").length(), orglar.length);
        for (MobilKullaniciOrganizasyon o : orglar) {
            JSONObject beklenen = bul("Organizasyonlar", "OrganizasyonID", o.getOrganizasyonID());
            assertEquals(beklenen.getString("OrganizasyonAdi"), o.getOrganizasyonAdi());
            // Only the TC and organisation id are filled in; the service's Sonuc must equal the
            // organisation's IstekliBeyan flag.
            BoolResult beyan = servis.FirmaBeyanKontrolEt(new Bilgiler("", "", tc, o.getOrganizasyonID(), "", "", "", "", 0, false), oturum);
            assertEquals(beklenen.getBoolean("IstekliBeyan"), beyan.isSonuc());
        }
        // The second user in the file is expected to have no organisations, which the zero-length
        // check below asserts.
        JSONObject orgsuz = liste("Kullanicilar").get(1);
        oturum.createLoginSession(orgsuz.getString("Tc"), orgsuz.getString("Sifre"), "");
        assertEquals(orgsuz.getString("Soyad"), servis.Login(orgsuz.getString("Tc"), oturum).getSoyad());
        assertEquals(0, servis.KullaniciOrganizasyonlariGetir(orgsuz.getString("Tc"), oturum).length);
        // Appending "x" breaks the password; Login still returns an object, whose Ad holds the
        // marker string instead of a name.
        oturum.createLoginSession(tc, kullanici.getString("Sifre") + "x", "");
        assertEquals("Unautorized", servis.Login(tc, oturum).getAd());
    }

    @Test
    public void tebligatlar() throws Exception {
        List<JSONObject> beklenen = new ArrayList<>();
        // Expected notifications are those of the session's organisation, kept in file order.
        for (JSONObject t : liste("Tebligatlar")) if (t.getString("OrganizasyonID").equals(org)) beklenen.add(t);
        int boyut = veri.getInt("TebligatSayfaBoyutu");
        // Pages are numbered from 1.
        TebligatlarMobil ilk = servis.GetirTebligat(bilgi("", false), 1, oturum), ikinci = servis.GetirTebligat(bilgi("", false), 2, oturum);
        assertEquals(beklenen.size(), ilk.getToplamKayit());
        // The first page is full and the second holds the rest, so the data must give the
        // organisation more than boyut and at most twice boyut notifications; for example boyut 10
        // and 14 entries gives pages of 10 and 4.
        assertEquals(boyut, ilk.getTebligatSonucListesi().size());
        assertEquals(beklenen.size() - boyut, ikinci.getTebligatSonucListesi().size());
        // Index boyut is the first entry of page two, which checks that paging keeps file order.
        assertEquals(beklenen.get(boyut).getString("TebligatTuru"), ikinci.getTebligatSonucListesi().get(0).getTebligatTuru());
        TebligatMobil tek = servis.GetirTebligatByID(bilgi("", true), beklenen.get(0).getString("Id"), oturum);
        assertTrue(tek.getTebligatContent().contains(beklenen.get(0).getString("Metin")));
        String ikn = beklenen.get(0).getString("IKN");
        int ayniIhale = 0;
        for (JSONObject t : beklenen) if (t.getString("IKN").equals(ikn)) ayniIhale++;
        // An IKN is "year/number"; the two parts are sent apart, and the answer must hold every
        // notification of the organisation with that IKN.
        assertEquals(ayniIhale, servis.GetirTebligatByIKNMobil(bilgi("", true), ikn.split("/")[0], ikn.split("/")[1], oturum).length);
    }

    @Test
    public void tutanaklar() throws Exception {
        Set<String> gelen = new HashSet<>();
        // Each returned tender is keyed as "DosyaId IhaleTipi" so it can be matched against the
        // download records.
        for (ImzaliIhale i : servis.GetirIhaleTarihiGecmemisIhaleler(bilgi("", false), oturum)) gelen.add(i.getDosyaId() + " " + i.getIhaleTipi());
        JSONObject gecmis = null;
        for (JSONObject d : liste("Indirmeler")) {
            JSONObject t = bul("Ihaleler", "IKN", d.getString("IKN"));
            // A tender dated on the same instant as Bugun counts as not yet passed, because only a
            // strictly earlier date is passed.
            boolean gecmedi = !tarih(t.getString("IhaleTarihi")).before(tarih(veri.getString("Bugun")));
            assertEquals(gecmedi, gelen.contains(d.getString("DosyaId") + " " + t.getInt("IhaleTipi")));
            // Keeps the last download whose tender date has passed; the data must hold at least
            // one, since it is used without a null check below.
            if (!gecmedi) gecmis = d;
        }
        // The download's DosyaId goes in the fifth Bilgiler slot for the lookup by file id.
        TutanakBilgileriVeSonuc dosyaIle = servis.GetirDokumanIndirmeDetayByDosyaId(new Bilgiler("", "", tc, org, gecmis.getString("DosyaId"), "", "", "", 0, true), oturum);
        assertTrue(dosyaIle.getSonuc().isSonuc());
        assertEquals(gecmis.getString("SertifikaSahibi"), dosyaIle.getSertifikaSahibi());
        assertTrue(dosyaIle.getTutanak().getContent().contains(gecmis.getString("IKN")));
        TutanakBilgileriVeSonuc iknIle = servis.GetirDokumanIndirmeDetayByIKN(bilgi(gecmis.getString("IKN"), true), oturum);
        assertEquals(gecmis.getString("ImzalamaZamani"), iknIle.getImzalamaZamani());
        // An IKN without any download record gives Sonuc false instead of an exception.
        assertFalse(servis.GetirDokumanIndirmeDetayByIKN(bilgi("2020/1", true), oturum).getSonuc().isSonuc());
    }

    @Test
    public void ajandaVeHaberler() throws Exception {
        int genel = 0, ozel = 0, olay = 0;
        for (JSONObject d : liste("Duyurular")) {
            // Type 1 notices are general and counted for all organisations; type 2 notices count
            // only for the session's organisation.
            if (d.getInt("Tip") == 1) genel++;
            if (d.getInt("Tip") == 2 && d.getString("OrganizasyonID").equals(org)) ozel++;
        }
        MobilAjandaIcerik[] tum = servis.GetirTumDuyurular(bilgi("", false), oturum);
        assertEquals(genel, tum.length);
        // The first general notice returned must carry the date of the first Duyurular entry, so
        // that entry is expected to be a general one.
        assertEquals(liste("Duyurular").get(0).getString("Tarih"), tum[0].getBaslangicTarihi());
        assertEquals(ozel, servis.GetirOzelDuyurular(bilgi("", false), oturum).length);
        Set<String> izlenen = new HashSet<>();
        for (MobilAjandaIcerik a : servis.GetirIzlenenIhaleler(bilgi("", false), oturum)) {
            assertEquals(3, a.getAjandaTipi());
            // The title's first word is the IKN; the IKN plus start date forms the key checked
            // against each watched tender below.
            izlenen.add(a.getBaslik().split(" ")[0] + " " + a.getBaslangicTarihi());
        }
        for (JSONObject w : liste("Izlenenler")) {
            JSONObject t = bul("Ihaleler", "IKN", w.getString("IKN"));
            // The tender date is reformatted to "yyyy-MM-dd HH:mm", the form the agenda entry's
            // start date is compared in.
            assertTrue(izlenen.contains(t.getString("IKN") + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(tarih(t.getString("IhaleTarihi")))));
        }

        RSSFeedBilgi[] rss = servis.GetirRSSFeeds(bilgi("", false), oturum);
        assertEquals(4, rss.length);
        int birinciKanal = 0;
        for (JSONObject h : liste("Haberler")) if (h.getInt("Kanal") == 1) birinciKanal++;
        // The first feed lists every news item and the second only those of channel 1; adet counts
        // the item tags in each downloaded feed.
        assertEquals(liste("Haberler").size(), adet(oku(new URL(rss[0].getLink()).openStream()), "<item>"));
        assertEquals(birinciKanal, adet(oku(new URL(rss[1].getLink()).openStream()), "<item>"));
        // Tenders with Durum 2 add events to the EKAP calendar alongside the general notices.
        for (JSONObject t : liste("Ihaleler")) if (t.getInt("Durum") == 2) olay++;
        String takvim = servis.GetirEkapTakvim(bilgi("", false), oturum);
        // The calendar address comes back with JSON backslashes and quotes, which are stripped
        // before it is opened; the file must hold one VEVENT per general notice and per Durum 2
        // tender.
        assertEquals(genel + olay, adet(oku(new URL(takvim.replace("\\", "").replace("\"", "")).openStream()), "BEGIN:VEVENT"));
    }

    @Test
    public void bildirimlerVeCihazlar() throws Exception {
        List<JSONObject> beklenen = new ArrayList<>();
        // Expected notifications are those addressed to the session's TC.
        for (JSONObject b : liste("Bildirimler")) if (b.getString("Tc").equals(tc)) beklenen.add(b);
        Bilgiler b = bilgi("", false);
        b.setPlatform(2);
        MobilBildirim[] liste = servis.GetirBildirimler(b, 0, 10, oturum);
        assertEquals(beklenen.size(), liste.length);
        // Comparing the second entry means the user must have at least two notifications in the
        // data.
        assertEquals(beklenen.get(1).getString("BildirimKaynakTipi"), liste[1].getBildirimKaynakTipi());
        // The stripped text must contain no "<", so no HTML tags are left.
        assertFalse(liste[0].getHTMLStrippedIcerik().contains("<"));
        // The single-notification lookup is made with an empty device id.
        b.setDeviceId("");
        MobilBildirim detay = servis.GetirBildirimByBildirimId(b, liste[0].getBildirimId(), oturum);
        // The detail splits the IKN into year and number, joined back here to compare with the
        // data.
        assertEquals(beklenen.get(0).getString("IKN"), detay.getIknYil() + "/" + detay.getIknSayi());
        assertEquals(beklenen.get(0).getString("Icerik"), detay.getIcerik());

        Bilgiler cihaz = bilgi("", false);
        cihaz.setPlatform(2);
        cihaz.setDeviceId("kayit-1");
        // Registers "kayit-1", moves it to "kayit-2", and deletes it; repeating the move from
        // "kayit-1" or the delete must fail because the old id is gone after each first call.
        assertTrue(servis.CihazKaydet(cihaz, oturum).isSonuc());
        cihaz.setDeviceId("kayit-2");
        assertTrue(servis.CihazGuncelle(cihaz, "kayit-1", oturum).isSonuc());
        assertFalse(servis.CihazGuncelle(cihaz, "kayit-1", oturum).isSonuc());
        assertTrue(servis.CihazSil(cihaz, oturum).isSonuc());
        assertFalse(servis.CihazSil(cihaz, oturum).isSonuc());
    }

    @Test
    public void izlenenIhaleler() throws Exception {
        String ikn = null, gecmis = null;
        // Keeps the last tender whose date has passed, used at the end for the "IHALE_YOK" answer.
        for (JSONObject t : liste("Ihaleler"))
            if (tarih(t.getString("IhaleTarihi")).before(tarih(veri.getString("Bugun")))) gecmis = t.getString("IKN");
        // Keeps the last tender this user watches; the steps below remove it, check it is gone,
        // add it back and reject a second add, leaving it watched as at the start.
        for (JSONObject w : liste("Izlenenler")) if (w.getString("Tc").equals(tc)) ikn = w.getString("IKN");
        assertTrue(servis.GetirIzlenenIhalelerByKullanciAndIhaleID(bilgi(ikn, false), oturum).isSonuc());
        assertEquals("Ajadadan başarı ile Silindi.", servis.IzlenenIhalerdenCikar(bilgi(ikn, false), oturum).getMesaj());
        assertFalse(servis.GetirIzlenenIhalelerByKullanciAndIhaleID(bilgi(ikn, false), oturum).isSonuc());
        BoolResult ekle = servis.IzlenenIhaleEkle(bilgi(ikn, false), oturum);
        assertTrue(ekle.isSonuc());
        assertEquals("Ajandaya başarı ile eklendi.", ekle.getMesaj());
        assertFalse(servis.IzlenenIhaleEkle(bilgi(ikn, false), oturum).isSonuc());
        assertEquals("IHALE_YOK", servis.GetirIzlenenIhalelerByKullanciAndIhaleID(bilgi(gecmis, false), oturum).getMesaj());
    }

    @Test
    public void mImzaVeImzasizIndirme() throws Exception {
        Set<String> indirilen = new HashSet<>();
        // IKNs this organisation has already downloaded are skipped below, so the status messages
        // checked are those for a first download.
        for (JSONObject d : liste("Indirmeler")) if (d.getString("OrganizasyonID").equals(org)) indirilen.add(d.getString("IKN"));
        JSONObject em = null, m = null, yok = null;
        for (JSONObject t : liste("Ihaleler")) {
            if (indirilen.contains(t.getString("IKN"))) continue;
            // Keeps the last not-yet-downloaded tender of each signing kind: EM, M and "-".
            if (t.getString("Imza").equals("EM")) em = t;
            if (t.getString("Imza").equals("M")) m = t;
            if (t.getString("Imza").equals("-")) yok = t;
        }
        BoolResult durum = servis.GetirIhaleDurumForDokumanIndirmeByIKN(bilgi(em.getString("IKN"), true), oturum);
        assertTrue(durum.isSonuc());
        assertEquals(context.getString(R.string.msj_MimzaliEimzaliIndirilebilir), durum.getMesaj());
        assertEquals(0, durum.getResultCode());
        assertEquals(context.getString(R.string.msj_mimzaliiIndirilebilir), servis.GetirIhaleDurumForDokumanIndirmeByIKN(bilgi(m.getString("IKN"), true), oturum).getMesaj());
        assertEquals("Söz konusu ihale dokümanı, e-imza ya da m-imza ile indirilemez!", servis.GetirIhaleDurumForDokumanIndirmeByIKN(bilgi(yok.getString("IKN"), true), oturum).getMesaj());
        // The answer's message carries the user's mobile number, which is reused as the phone for
        // signing.
        String cep = servis.KullaniciCepTelefonuKaydiVarMi(bilgi(em.getString("IKN"), true), oturum).getMesaj();
        assertEquals(kullanici.getString("CepTel"), cep);
        assertEquals(em.getInt("IhaleTipi"), servis.MobilImzaIhaleAramaByIKN(bilgi(em.getString("IKN"), true), oturum)[0].getIhaleTipi());

        String[] p = em.getString("IKN").split("/");
        // The eighth Bilgiler value is the operator; "1" is given here.
        ImzalanacakDosya dosya = servis.GetImzalanacakDokuman(new Bilgiler(p[0], p[1], tc, org, "", "", cep, "1", 4, true), oturum);
        assertTrue(dosya.getContent().contains(em.getString("IKN")));
        // The same request with an empty operator fails with the "select an operator" message in
        // ParmakIzi's value.
        Bilgiler imza = new Bilgiler(p[0], p[1], tc, org, dosya.getDosyaId(), "", cep, "", 4, true);
        imza.setImzalanacakIcerik(dosya.getContent());
        assertEquals("Operatör adı seçmeniz gerekmektedir!", servis.Imzala(imza, oturum).getValue());
        imza = new Bilgiler(p[0], p[1], tc, org, dosya.getDosyaId(), "", cep, "1", 4, true);
        imza.setImzalanacakIcerik(dosya.getContent());
        ParmakIzi parmakIzi = servis.Imzala(imza, oturum);
        // The TransId returned by Imzala completes the signature and starts the download.
        HttpsURLConnection imzali = servis.ImzalaTamamlaVeKaydetMImzaliDokumanIndirmeStreamByIKN(
                new Bilgiler(p[0], p[1], tc, org, dosya.getDosyaId(), parmakIzi.getTransId(), cep, "1", 4, true), oturum);
        assertEquals(200, imzali.getResponseCode());
        Ortam.paketPdf(oku(imzali.getInputStream()));
        // After the signed download the record names the user's TC as certificate id, and the
        // status answer switches to the already-signed message.
        assertEquals(tc, servis.GetirDokumanIndirmeDetayByIKN(bilgi(em.getString("IKN"), true), oturum).getSertifikaKimlikNo());
        assertTrue(servis.GetirIhaleDurumForDokumanIndirmeByIKN(bilgi(em.getString("IKN"), true), oturum).getMesaj().contains("daha önce m-imza"));

        // An M-only tender can also be downloaded without a signature.
        HttpsURLConnection imzasiz = servis.KaydetMImzasizDokumanIndirmeStreamByIKN(bilgi(m.getString("IKN"), true), oturum);
        assertEquals(200, imzasiz.getResponseCode());
        Ortam.paketPdf(oku(imzasiz.getInputStream()));
    }

    @Test
    public void teklifAnahtarlari() throws Exception {
        JSONObject acik = null, suresiGecmis = null;
        // The else belongs to the inner if, so each record lands in suresiGecmis or acik, and the
        // last of each kind is kept.
        for (JSONObject a : liste("TeklifAnahtarlari"))
            if (tarih(a.getString("SonGonderimTarihi")).before(tarih(veri.getString("Bugun")))) suresiGecmis = a;
            else acik = a;
        assertFalse(gonder(acik, "YANLIS-ANAHTAR").isSonuc());
        BoolResult gonderildi = gonder(acik, acik.getString("Anahtar"));
        // The server's message is shown if the valid key is refused.
        assertTrue(gonderildi.getMesaj(), gonderildi.isSonuc());
        // The same key sent a second time is refused, as is one whose last sending date has
        // passed.
        assertFalse(gonder(acik, acik.getString("Anahtar")).isSonuc());
        assertFalse(gonder(suresiGecmis, suresiGecmis.getString("Anahtar")).isSonuc());
    }

    private BoolResult gonder(JSONObject kayit, String anahtar) throws Exception {
        String[] p = kayit.getString("IKN").split("/");
        // The key travels in the fifth Bilgiler slot, while the organisation and bidder type are
        // also passed as separate arguments.
        return servis.TeklifAnahatarGonder(new Bilgiler(p[0], p[1], tc, kayit.getString("OrganizasyonID"), anahtar, "", "", "", 0, false),
                kayit.getString("OrganizasyonID"), kayit.getString("IstekliTip"), oturum);
    }

    private Bilgiler bilgi(String ikn, boolean imzali) {
        // "2026/812345" becomes "2026/812345/" and splits into "2026" and "812345"; for an empty
        // ikn, "/" splits to an empty array, so it is not indexed and year and number stay empty.
        String[] p = (ikn + "/").split("/");
        return new Bilgiler(ikn.isEmpty() ? "" : p[0], ikn.isEmpty() ? "" : p[1], tc, org, "", "", "", "", 0, imzali);
    }

    private List<JSONObject> liste(String ad) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < veri.getJSONArray(ad).length(); i++) l.add(veri.getJSONArray(ad).getJSONObject(i));
        return l;
    }

    private JSONObject bul(String ad, String alan, String deger) throws Exception {
        // Returns the first record whose field equals deger, or null when none does.
        for (JSONObject o : liste(ad)) if (o.getString(alan).equals(deger)) return o;
        return null;
    }

    /**
     * Parses the data file's "dd.MM.yyyy HH:mm" form, for example "15.12.2026 09:30", in the root
     * locale.
     */
    private static Date tarih(String t) throws Exception { return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).parse(t); }

    private static byte[] oku(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] t = new byte[4096];
        // Copies until read reports no more bytes, buffering everything in memory.
        for (int n; (n = in.read(t)) > 0; ) b.write(t, 0, n);
        return b.toByteArray();
    }

    private static int adet(byte[] metin, String aranan) {
        // A limit of -1 keeps trailing empty parts, so the count is parts minus one:
        // "a<item>b<item>" splits into three parts, giving 2.
        return new String(metin, StandardCharsets.UTF_8).split(aranan, -1).length - 1;
    }
}
