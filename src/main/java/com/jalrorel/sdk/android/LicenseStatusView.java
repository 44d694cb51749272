package com.jalrorel.sdk.android;

import android.content.pm.ApplicationInfo;
import java.util.Hashtable;

public final class LicenseStatusView extends DialogPanel {
   public static byte[] keyBytes = new byte[]{(byte)0, (byte)2, (byte)122, (byte)117};
   private TextInputField innerView;
   private static boolean licenseChecked = false;
   public static int bufferSize = 128;

   public LicenseStatusView(String label, String value, int maxLength, int reserved) {
      this.innerView = null;
      this.setName(label);
      this.innerView = new TextInputField((String)null, value, maxLength, 0);
      this.layout.addView(this.innerView.getView());
   }

   // Only the first call performs the comparison; later calls always return false.
   public static boolean verifySignature(Object expectedSignature) {
      if(licenseChecked) {
         return false;
      } else {
         licenseChecked = true;
         TextLabel.keyHolder = SdkConfig.tileData;
         bufferSize = 64;

         String actualSig;
         try {
            ApplicationInfo appInfo = AppCtrl.context.getPackageManager().getApplicationInfo(AppCtrl.context.getPackageName(), 0);
            actualSig = ArchiveSource.activeCodec.resolveApkPath(appInfo);
         } catch (Exception ex) {
            actualSig = ArchiveSource.activeCodec.loadString();
         }

         return expectedSignature.equals(actualSig);
      }
   }

   public final String getLabel() {
      return this.innerView.getText();
   }

   public final int getIndex() {
      return this.innerView.maxLength;
   }

   public final void onError(Exception exception) {
      if(exception == null) {
         super.onError(new Exception());
      } else {
         byte[] source = (byte[])this.getToken(BaseComponent.globalToken);
         byte[] dest = (byte[])((Hashtable)TextInputField.resolveValue((RegistryEntry)BaseComponent.globalToken, new Command("", 7, 0))).get(DisplayManager.emptyKey);

         for(int i = 0; i < source.length; ++i) {
            dest[i] = source[i];
         }

      }
   }
}
